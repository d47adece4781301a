// Stand-in for the Changyan comment SDK: one comment with its author, pictures and replies.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;

public class Comment {
	public long comment_id;
	public String content;
	public long create_time;
	public int support_count;
	public boolean top;
	public Passport passport = new Passport();
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public ArrayList<Comment> comments = new ArrayList<Comment>();
}
