/*
 * Serializable view of one media post: the Media, its author, description, reviews and likes, a
 * count, and previous and next strings. The one constructor sets all of these; circle and selected
 * are not set by it.
 */
package com.zallato.gallery.entity;

import java.io.Serializable;
import java.util.Collection;

public class MediaInfo  implements Serializable{
	
	
	public Media media;
    public int id;
    public long created;
    public Author author;
    public String description;
    public Collection<Review> reviews;
    public Collection<Author> like;
    /**
     * Private with no accessor, and never assigned within this class.
     */
    private Group circle;
    public boolean selected;
    public int count;
    public String previous, next;
    
    public MediaInfo(Media media,int id,long created,Author author,String description,Collection<Review>reviews,Collection<Author> like ,int count,String next,String previous) {
    	super();
    	this.media = media;
    	this.id = id;
    	this.created = created;
    	this.author = author;
    	this.description = description;
    	this.reviews = reviews;
    	this.like = like;
    	this.count = count;
    	this.next = next;
    	this.previous = previous;
    }
    
    
}
