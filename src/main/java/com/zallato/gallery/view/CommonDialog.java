/*
 * Builds a dialog from a caller's layout that is expected to hold views with the ids title,
 * message, content, positiveButton, negativeButton, ll_btns and the two dividers. The Builder
 * collects a title, a message or content view, button texts and listeners. createDialog inflates
 * the layout, fills in what was set, hides unset buttons and, when both are hidden, the whole
 * button bar. The dialog is returned without being shown, and setMessage can change the message
 * text afterwards.
 */
package com.zallato.gallery.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallato.gallery.R;

public class CommonDialog extends Dialog {
    private static final String TAG = CommonDialog.class.getSimpleName() + ":";

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Searches the dialog's current content, so it only works after createDialog has installed a
     * layout containing R.id.message; before that findViewById returns null.
     */
    public void setMessage(String msg) {
        TextView textView = (TextView) findViewById(R.id.message);
        textView.setText(msg);
    }

    /**
     * Every setter returns the same Builder so calls can be chained; fields left unset stay null
     * and createDialog treats them as absent.
     */
    public static class Builder {

        private Context context;
        private String message;
        private String title;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessageRes(int res) {
            this.message = (String) context.getText(res);
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }


        public Builder setPositiveButtonRes(int res, DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(res);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButtonRes(int res, DialogInterface.OnClickListener listener) {
            this.negativeText = (String) context.getText(res);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Passes theme 0, which createDialog turns into R.style.custom_dialog.
         */
        public CommonDialog create(int layoutId) {

            return createDialog(layoutId, 0);
        }

        @SuppressWarnings("deprecation")
        public CommonDialog createDialog(int layoutId, int themeId) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog;
            // Any nonzero themeId is used as given; 0 selects the custom_dialog style.
            if (themeId != 0) {
                dialog = new CommonDialog(context, themeId);
            } else {
                dialog = new CommonDialog(context, R.style.custom_dialog);
            }
            // Inflated without a parent, so the root's XML layout attributes are not applied;
            // WRAP_CONTENT parameters are supplied on the next line instead.
            View view = inflater.inflate(layoutId, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            if (!TextUtils.isEmpty(title)) {
                ((TextView) view.findViewById(R.id.title)).setText(title);
            }
            // set the confirmBtn button
            if (!TextUtils.isEmpty(positiveText)) {
                ((TextView) view.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // With text but no listener, the button is shown and labelled but has no click
                // handler.
                if (positiveListener != null) {
                    final CommonDialog tmp = dialog;
                    ((TextView) view.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives this dialog and BUTTON_POSITIVE;
                                    // nothing here dismisses the dialog, so the listener must do
                                    // that if it should close.
                                    positiveListener.onClick(tmp, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                if (view.findViewById(R.id.positiveButton) != null)
                    view.findViewById(R.id.positiveButton).setVisibility(
                            View.GONE);
            }
            // set the cancel button
            if (!TextUtils.isEmpty(negativeText)) {
                ((TextView) view.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // Same as the positive button, with BUTTON_NEGATIVE passed to the listener.
                if (negativeListener != null) {
                    final CommonDialog tmp = dialog;
                    ((TextView) view.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(tmp, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                if (view.findViewById(R.id.negativeButton) != null)
                    view.findViewById(R.id.negativeButton).setVisibility(
                            View.GONE);
            }

            // The bar and both dividers are hidden only when both buttons exist and both were
            // hidden above, that is, when neither button text was set; with one button left, the
            // bar stays.
            if (view.findViewById(R.id.negativeButton) != null
                    && view.findViewById(R.id.negativeButton).getVisibility() == View.GONE
                    && view.findViewById(R.id.positiveButton) != null
                    && view.findViewById(R.id.positiveButton).getVisibility() == View.GONE) {

                // In that case the layout must also contain ll_btns, divider_port and
                // divider_hori, since these three lookups are used directly.
                view.findViewById(R.id.ll_btns).setVisibility(View.GONE);
                view.findViewById(R.id.divider_port).setVisibility(View.GONE);
                view.findViewById(R.id.divider_hori).setVisibility(View.GONE);

            }
            // A non-empty message wins; contentView is placed only when no message was set,
            // replacing every child of R.id.content and filling it.
            if (!TextUtils.isEmpty(message)) {
                ((TextView) view.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set add the contentView to
                // the dialog body
                ((ViewGroup) view.findViewById(R.id.content))
                        .removeAllViews();
                ((ViewGroup) view.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(view);
            return dialog;
        }

    }

}
