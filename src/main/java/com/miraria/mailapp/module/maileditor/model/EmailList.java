/*
 * Synchronized Vector of Email recipients, used as each address field in MailItem.
 */
package com.miraria.mailapp.module.maileditor.model;

import java.util.Vector;

public class EmailList extends Vector<Email> {
}
