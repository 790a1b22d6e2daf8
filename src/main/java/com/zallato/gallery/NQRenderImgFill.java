/*
 * Mutable record of an integer key plus six integers a, b, c, d, tx and ty; NQShapeRecord uses
 * this type for its image fill and for both of its matrices.
 */
package com.zallato.gallery;

public class NQRenderImgFill {
    public int id_key;
    public int m_a;
    public int m_b;
    public int m_c;
    public int m_d;
    public int m_tx;
    public int m_ty;

    @Override
    public String toString() {
        return "NQRenderImgFill{" +
                "id_key=" + id_key +
                ", m_a=" + m_a +
                ", m_b=" + m_b +
                ", m_c=" + m_c +
                ", m_d=" + m_d +
                ", m_tx=" + m_tx +
                ", m_ty=" + m_ty +
                '}';
    }
}
