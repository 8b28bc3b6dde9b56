/*
 * Collects recipients, sender, subject, body and attachment paths through setters, then send
 * builds a MimeMessage and passes it to JavaMail's Transport with the account given to the
 * constructor. setTo and setFrom must be called before send, which reads to and from directly.
 */
package com.telribex.nft;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one plain text mail, with any files added as attachments, through the SMTP server with
 * the given account.
 */
class EmailSender {
    private final String user;
    private final String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;
    /**
     * File paths in the order they are attached.
     */
    private final ArrayList attachments = new ArrayList();

    EmailSender(String user, String password) {
        super();
        this.user = user;
        this.password = password;
    }

    void setTo(String[] to) {
        this.to = to;
    }

    void setFrom(String from) {
        this.from = from;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    void setBody(String body) {
        this.body = body;
    }

    void addAttachment(String path) {
        attachments.add(path);
    }

    // True when the server took the mail, false when it could not be sent.
    boolean send() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", "smtp.mailer.example");
        props.put("mail.smtp.port", "25");
        // Authentication is on, so Transport.send logs in with the constructor's user and
        // password.
        props.put("mail.smtp.auth", "true");
        Session session = Session.getInstance(props);

        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // Each recipient is parsed on its own; a malformed address throws a
            // MessagingException, which the catch turns into false.
            InternetAddress[] addresses = new InternetAddress[to.length];
            for (int i = 0; i < to.length; i++) {
                addresses[i] = new InternetAddress(to[i]);
            }
            message.setRecipients(Message.RecipientType.TO, addresses);
            message.setSubject(subject);

            // With no attachments the body goes out as a plain single-part message.
            if (attachments.isEmpty()) {
                message.setText(body);
            } else {
                // Otherwise the body is the first part and each file follows as its own part.
                MimeMultipart multipart = new MimeMultipart();
                MimeBodyPart textPart = new MimeBodyPart();
                textPart.setText(body);
                multipart.addBodyPart(textPart);
                for (int i = 0; i < attachments.size(); i++) {
                    String path = (String) attachments.get(i);
                    MimeBodyPart filePart = new MimeBodyPart();
                    filePart.setDataHandler(new DataHandler(new FileDataSource(path)));
                    // Only the file's base name is shown, e.g. a path ending in Telribex/a.jpg is
                    // attached as a.jpg.
                    filePart.setFileName(new File(path).getName());
                    multipart.addBodyPart(filePart);
                }
                message.setContent(multipart);
            }

            Transport.send(message, user, password);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
            return false;
        }
    }
}
