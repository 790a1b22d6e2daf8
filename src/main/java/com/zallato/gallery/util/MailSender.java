package com.zallato.gallery.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends the log report: one mail with a text body and the given files attached, over SMTP
 * (JavaMail). The server and the addresses are settings, read from system properties:
 * gallery.smtp.host (default localhost), gallery.smtp.port (default 2525),
 * gallery.mail.from and gallery.mail.to.
 */
public class MailSender {
    private static final String TAG = "MailSender:";

    private String subject = "";
    private String body = "";
    private final List<String> attachments = new ArrayList<>();

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void addAttachment(String path) {
        attachments.add(path);
    }

    /**
     * Returns true once the server has accepted the mail; failures are thrown.
     */
    public boolean send() throws MessagingException, IOException {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("gallery.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("gallery.smtp.port", "2525"));
        Session session = Session.getInstance(props);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(System.getProperty("gallery.mail.from", "gallery-app@gallery.example")));
        message.setRecipients(Message.RecipientType.TO,
                InternetAddress.parse(System.getProperty("gallery.mail.to", "log-report@gallery.example")));
        message.setSubject(subject, "UTF-8");

        Multipart multipart = new MimeMultipart();
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(body, "UTF-8");
        multipart.addBodyPart(textPart);
        for (String path : attachments) {
            MimeBodyPart filePart = new MimeBodyPart();
            filePart.attachFile(new File(path));
            multipart.addBodyPart(filePart);
        }
        message.setContent(multipart);

        AppLogger.logDebug(TAG, "send:" + subject + ":attachments:" + attachments);
        Transport.send(message);
        return true;
    }
}
