package me.hello.chatbot.chatutils.commons.models;

/**
 * Sender of an IMessage; each user is told apart by getId, not by name or avatar.
 */
public interface IUser {
    /**
     * Return unique user identifier
     *
     * @return unique user identifier
     */
    String getId();

    /**
     * Return user name
     *
     * @return user name
     */
    String getName();

    /**
     * Return user avatar url
     *
     * @return user avatar url
     */
    String getAvatar();
}
