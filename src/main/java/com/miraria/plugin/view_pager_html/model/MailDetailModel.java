/*
 * Holds the detail of one mail message built from a string-keyed map. Most fields are stored as
 * the string form of their values, while the two flags and the attachment count are cast from the
 * map values. The "files" entry becomes a list of AttachmentModel. The sender, recipient, copy and
 * subject fields keep their raw HTML text, and their getters turn it into plain text on each read.
 * The mailbox name drives the sent, draft and resend checks.
 */
package com.miraria.plugin.view_pager_html.model;

import android.text.Html;

import java.util.ArrayList;
import java.util.Map;

public class MailDetailModel
{
	private String acl;
	/**
	 * The constructor never fills this field. It stays 0 until setNumberMailTo is called.
	 */
	private int numberMailTo;
	private String bcc;
	private String cc;
	private String contents;
	private String countryName;
	private ArrayList<AttachmentModel> files;
	private String from;
	private boolean isImportant;
	private String mailbox;
	private String mid;
	private String myemail;
	private String remoteip;
	private String stripColor;
	private String stripNonLatinSender;
	private String subject;
	private String to;
	private int totalAttachment;
	private String totalAttachmentSize;
	private boolean isWarning;
	private String warningReason;
	
	public MailDetailModel(Map<String, Object> dataMap)
	{
		if (dataMap.containsKey("cc")) {
			cc = dataMap.get("cc").toString();
		}
		
		if (dataMap.containsKey("bcc")) {
			bcc = dataMap.get("bcc").toString();
		}
		
		if (dataMap.containsKey("remoteip")) {
			remoteip = dataMap.get("remoteip").toString();
		}
		
		if (dataMap.containsKey("isWarning")) {
			// The value is cast, not converted, so it must be a Boolean. A null value fails when
			// it is unboxed.
			isWarning = (Boolean) dataMap.get("isWarning");
		}
		
		if (dataMap.containsKey("subject")) {
			subject = dataMap.get("subject").toString();
		}
		
		if (dataMap.containsKey("mid")) {
			mid = dataMap.get("mid").toString();
		}
		
		if (dataMap.containsKey("totalAttachmentSize")) {
			totalAttachmentSize = dataMap.get("totalAttachmentSize").toString();
		}
		
		if (dataMap.containsKey("acl")) {
			acl = dataMap.get("acl").toString();
		}
		
		if (dataMap.containsKey("totalAttachment")) {
			// The value must be an Integer; any other numeric type fails the cast.
			totalAttachment = (Integer) dataMap.get("totalAttachment");
		}
		
		if (dataMap.containsKey("myemail")) {
			myemail = dataMap.get("myemail").toString();
		}
		
		if (dataMap.containsKey("contents")) {
			contents = dataMap.get("contents").toString();
		}
		
		if (dataMap.containsKey("isImportant")) {
			isImportant = (Boolean) dataMap.get("isImportant");
		}
		
		if (dataMap.containsKey("files"))
		{
			// Each list element must be a map in the form AttachmentModel reads.
			ArrayList<Map<String, Object>> filesTemp = (ArrayList<Map<String, Object>>) dataMap.get("files");
			ArrayList<AttachmentModel> attachmentModel = new ArrayList<>();
			
			// A null or empty list still leaves files as an empty list. Only an absent "files" key
			// leaves the field null.
			if (filesTemp != null && filesTemp.size() > 0)
			{
				for (Map<String, Object> item : filesTemp)
				{
					AttachmentModel model = new AttachmentModel(item);
					attachmentModel.add(model);
				}
			}
			
			files = attachmentModel;
		}
		
		if (dataMap.containsKey("stripNonLatinSender")) {
			stripNonLatinSender = dataMap.get("stripNonLatinSender").toString();
		}
		
		if (dataMap.containsKey("from")) {
			from = dataMap.get("from").toString();
		}
		
		if (dataMap.containsKey("to")) {
			to = dataMap.get("to").toString();
		}
		
		if (dataMap.containsKey("countryName")) {
			countryName = dataMap.get("countryName").toString();
		}
		
		if (dataMap.containsKey("stripColor")) {
			stripColor = dataMap.get("stripColor").toString();
		}
		
		if (dataMap.containsKey("warningReason")) {
			warningReason = dataMap.get("warningReason").toString();
		}
		
		if (dataMap.containsKey("mailbox")) {
			mailbox = dataMap.get("mailbox").toString();
		}
	}
	
	public String getAcl()
	{
		return acl;
	}
	
	public String getBcc()
	{
		// Html.fromHtml decodes the stored markup and entities, for example "&amp;" becomes "&".
		// The field itself stays raw, and setBcc stores raw text.
		return Html.fromHtml(bcc).toString();
	}
	
	public String getCc()
	{
		return Html.fromHtml(cc).toString();
	}
	
	public String getContents()
	{
		return contents;
	}
	
	public String getCountryName()
	{
		return countryName;
	}
	
	public ArrayList<AttachmentModel> getFiles()
	{
		return files;
	}
	
	public String getFrom()
	{
		return Html.fromHtml(from).toString();
	}
	
	/**
	 * Returns the sender text up to the "&lt;" of the address part.
	 */
	public String getMailFromShort()
	{
		// Decodes first, so an escaped "&lt;" in the stored text is found here as "<".
		String temp = Html.fromHtml(from).toString();
		int i = temp.indexOf("<");
		
		// Cuts only when "<" is past the first character. "Team <id>" gives "Team " with its
		// trailing space, while "<id>" or text with no "<" is returned whole.
		if (i > 0) {
			temp = temp.substring(0, i);
		}
		
		return temp;
	}
	
	public String getMailbox()
	{
		return mailbox;
	}
	
	public String getMid()
	{
		return mid;
	}
	
	public String getMyemail()
	{
		return myemail;
	}
	
	public int getNumberMailTo()
	{
		return numberMailTo;
	}
	
	public String getRemoteip()
	{
		return remoteip;
	}
	
	public String getStripColor()
	{
		return stripColor;
	}
	
	public String getStripNonLatin()
	{
		// Returns the first character in upper case, so "ab" gives "A". The field must be set and
		// non-empty.
		return stripNonLatinSender.substring(0, 1).toUpperCase();
	}
	
	public String getStripNonLatinSender()
	{
		return stripNonLatinSender;
	}
	
	public String getSubject()
	{
		return Html.fromHtml(subject).toString();
	}
	
	public String getTo()
	{
		return Html.fromHtml(to).toString();
	}
	
	public int getTotalAttachment()
	{
		return totalAttachment;
	}
	
	public String getTotalAttachmentSize()
	{
		return totalAttachmentSize;
	}
	
	public String getWarningReason()
	{
		return warningReason;
	}
	
	public boolean isDraftsMailBox()
	{
		// This is an exact, case-sensitive match, and mailbox must be set.
		return mailbox.equals("Drafts");
	}
	
	public boolean isImportant()
	{
		return isImportant;
	}
	
	public boolean isMyMailEqualMailTo()
	{
		// Compares the raw to field, not the decoded text, ignoring case, so "AbC" matches "abc".
		// Both fields must be non-null, and an empty value on either side gives false.
		if(!myemail.isEmpty() && !to.isEmpty()){
			return myemail.equalsIgnoreCase(to);
		}else {
			return false;
		}
	}
	
	public boolean isSentMailBox()
	{
		return mailbox.equals("Sent Mail");
	}
	
	public boolean isShowButtonResend()
	{
		// True for the "Sent Mail" and "Drafts" mailboxes only.
		return isSentMailBox() || isDraftsMailBox();
	}
	
	public boolean isWarning()
	{
		return isWarning;
	}
	
	public void setAcl(String acl)
	{
		this.acl = acl;
	}
	
	public void setBcc(String bcc)
	{
		this.bcc = bcc;
	}
	
	public void setCc(String cc)
	{
		this.cc = cc;
	}
	
	public void setContents(String contents)
	{
		this.contents = contents;
	}
	
	public void setCountryName(String countryName)
	{
		this.countryName = countryName;
	}
	
	public void setFiles(ArrayList<AttachmentModel> files)
	{
		this.files = files;
	}
	
	public void setFrom(String from)
	{
		this.from = from;
	}
	
	public void setImportant(boolean important)
	{
		isImportant = important;
	}
	
	public void setMailbox(String mailbox)
	{
		this.mailbox = mailbox;
	}
	
	public void setMid(String mid)
	{
		this.mid = mid;
	}
	
	public void setMyemail(String myemail)
	{
		this.myemail = myemail;
	}
	
	public void setNumberMailTo(int numberMailTo)
	{
		this.numberMailTo = numberMailTo;
	}
	
	public void setRemoteip(String remoteip)
	{
		this.remoteip = remoteip;
	}
	
	public void setStripColor(String stripColor)
	{
		this.stripColor = stripColor;
	}
	
	public void setStripNonLatinSender(String stripNonLatinSender)
	{
		this.stripNonLatinSender = stripNonLatinSender;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public void setTo(String to)
	{
		this.to = to;
	}
	
	public void setTotalAttachment(int totalAttachment)
	{
		this.totalAttachment = totalAttachment;
	}
	
	public void setTotalAttachmentSize(String totalAttachmentSize)
	{
		this.totalAttachmentSize = totalAttachmentSize;
	}
	
	public void setWarning(boolean warning)
	{
		isWarning = warning;
	}
	
	public void setWarningReason(String warningReason)
	{
		this.warningReason = warningReason;
	}
}
