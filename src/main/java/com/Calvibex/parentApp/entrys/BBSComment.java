/*
 * Serializable row model for the "comment" table, holding one comment's author, time, content,
 * image address and a dynamiID reference. Most setters store the value as given; setCommenttime
 * alone reshapes its input, trimming it to the text before its first space. The commentid field
 * carries no column annotation, unlike the others, and is set and read only through its own
 * accessors.
 */
package com.Calvibex.parentApp.entrys;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "comment")
public class BBSComment implements Serializable{
	/**
	 * Fixed version number, so serialized instances stay readable across builds as long as the
	 * field layout stays compatible.
	 */
	private static final long serialVersionUID = -8543592700604615434L;
	@Id
    private String id;
    @Column(column="commenttime")
    private String commenttime;
    @Column(column="commentuid")
    private String commentuid;
    @Column(column="commentutype")
    private String commentutype;
    @Column(column="uid")
    private String uid;
    @Column(column="commentuname")
    private String commentuname;
    @Column(column="dynamiID")
    private String dynamiID;
    @Column(column="content")
    private String content;
    @Column(column="imageurl")
    private String imageurl;
    
    private String commentid;
    
    public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getCommentid() {
		return commentid;
	}

	public String getCommenttime()
    {
        return commenttime;
    }

    public String getCommentuid()
    {
        return commentuid;
    }

    public String getCommentuname()
    {
        return commentuname;
    }

    public String getCommentutype()
    {
        return commentutype;
    }

    public String getContent()
    {
        return content;
    }

    public String getDynamiID()
    {
        return dynamiID;
    }

    public String getId()
    {
        return id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setCommentid(String commentid)
    {
    	this.commentid = commentid;
    }

    /**
     * Input with no space is stored unchanged; for "A B C" only "A" is kept. A null argument
     * throws NullPointerException at indexOf.
     */
    public void setCommenttime(String commenttime)
    {
        // keep only the date part before the first space
        int spaceIndex = commenttime.indexOf(" ");
        // indexOf returns -1 when there is no space, so substring is skipped rather than called
        // with a negative end index.
        if (spaceIndex >= 0) {
            commenttime = commenttime.substring(0, spaceIndex);
        }
        this.commenttime = commenttime;
    }

    public void setCommentuid(String commentuid)
    {
        this.commentuid = commentuid;
    }

    public void setCommentuname(String commentuname)
    {
        this.commentuname = commentuname;
    }

    public void setCommentutype(String commentutype)
    {
        this.commentutype = commentutype;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setDynamiID(String dynamiID)
    {
        this.dynamiID = dynamiID;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }
}
