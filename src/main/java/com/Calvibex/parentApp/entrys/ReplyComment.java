/*
 * Holds one reply as five String fields and renders itself as JSON through Gson. Logging or string
 * concatenation therefore shows every non-null field.
 */
package com.Calvibex.parentApp.entrys;

import com.google.gson.Gson;

public class ReplyComment {
    private String commentid;
    private String commentuid;
    private String commentuname;
    private String content;
    private String id;

    public String getCommentid() {
        return this . commentid;
    }

    public String getCommentuid() {
        return this . commentuid;
    }

    public String getCommentuname() {
        return this . commentuname;
    }

    public String getContent() {
        return this . content;
    }

    public String getId() {
        return this . id;
    }

    public void setCommentid(String commentid) {
        this . commentid = commentid;
    }

    public void setCommentuid(String commentuid) {
        this . commentuid = commentuid;
    }

    public void setCommentuname(String commentuname) {
        this . commentuname = commentuname;
    }

    public void setContent(String content) {
        this . content = content;
    }

    public void setId(String id) {
        this . id = id;
    }
    /**
     * Builds a new Gson on each call and serializes the fields under their Java names. Gson skips
     * null fields by default, so with only id set to "7" the result is {"id":"7"}.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
