/*
 * Mutable holder for one mail being composed: sender and recipient lists, subject, HTML body, and
 * the two attachment lists newAttachments and prevAttachments. Every field stays null until its
 * setter is called. Getters return the stored list itself, so changes made through a returned list
 * show up in this item.
 */
package com.miraria.mailapp.module.maileditor.model;

public class MailItem {
    /**
     * Each of these may still be null, so callers must check before iterating.
     */
    private EmailList from, to, cc, bcc;
    private String title, htmlContent;

    /**
     * The two lists are stored separately, and nothing in this class merges or deduplicates them.
     */
    private MailAttachmentList newAttachments, prevAttachments;

    public EmailList getFrom() {
        return from;
    }

    public EmailList getTo() {
        return to;
    }

    public EmailList getCc() {
        return cc;
    }

    public EmailList getBcc() {
        return bcc;
    }

    public String getTitle() {
        return title;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setFrom(EmailList from) {
        this.from = from;
    }

    public void setTo(EmailList to) {
        this.to = to;
    }

    public void setCc(EmailList cc) {
        this.cc = cc;
    }

    public void setBcc(EmailList bcc) {
        this.bcc = bcc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public MailAttachmentList getNewAttachments() {
        return newAttachments;
    }

    public MailAttachmentList getPrevAttachments() {
        return prevAttachments;
    }

    public void setNewAttachments(MailAttachmentList newAttachments) {
        this.newAttachments = newAttachments;
    }

    public void setPrevAttachments(MailAttachmentList prevAttachments) {
        this.prevAttachments = prevAttachments;
    }
}
