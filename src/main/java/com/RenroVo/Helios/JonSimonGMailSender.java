/*
 * Builds an SMTP session from account settings read once at construction, then sends one multipart
 * message per sendMail call: a UTF-8 text part and, when a path is given, one attached file. The
 * session logs in with the same stored user and password, and that user is also the From address.
 */
package com.RenroVo.Helios;

import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP from the account in the settings (emailHost, emailSmtpPort, emailUser,
 * emailPassword). The account's user name is also the sender's address.
 */
public class JonSimonGMailSender {
	private String host;
	private String port;
	private String user;
	private String password;

	/**
	 * The settings are copied here, so a later change to the preferences is seen only by a new
	 * instance; unset keys fall back to localhost, port 25 and empty credentials.
	 */
	public JonSimonGMailSender(SharedPreferences prefs) {
		host = prefs.getString("emailHost", "localhost");
		port = prefs.getString("emailSmtpPort", "25");
		user = prefs.getString("emailUser", "");
		password = prefs.getString("emailPassword", "");
	}

	/**
	 * Mails the body to the comma separated recipients, with the file attached when attachmentPath
	 * is not null.
	 */
	public void sendMail(String subject, String body, String recipients, String attachmentPath) throws Exception {
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", port);
		// With auth on, the Authenticator below hands the stored user and password to the session
		// whenever the server asks for a login.
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props, new javax.mail.Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});

		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(user));
		// InternetAddress.parse splits on commas, so a list of two comma separated addresses
		// yields two TO recipients; a malformed list throws before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setSentDate(new Date());

		MimeMultipart multipart = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body, "utf-8");
		multipart.addBodyPart(text);
		// The text part is always added first, so readers find the body at index 0 and the file,
		// if any, at index 1; MailTest reads the photo's file name from part 1.
		if (attachmentPath != null) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(new File(attachmentPath));
			multipart.addBodyPart(attachment);
		}
		message.setContent(multipart);

		// Transport.send connects, sends and closes in one call; any failure reaches the caller as
		// an exception, and the log line runs only after a successful send.
		Transport.send(message);
		Log.i("JonSimonGMailSender", "Mailed \"" + subject + "\" to " + recipients);
	}
}
