/*
 * Read-only view of a chat message and the user who sent it.
 */
package me.hello.chatbot.chatutils.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    Date getCreatedAt();

    IUser getUser();

}
