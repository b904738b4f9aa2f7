package me.hello.chatbot.chatutils.commons.models;

/**
 * Content types of a message.
 * {@link MessageContentType.Image} has method getImageUrl() return url of the image you need to load.
 */

public interface MessageContentType extends IMessage {

    /**
     * for default image view, this message type has image url as payload
     */
    interface Image extends IMessage {
        /**
         * An Image is still an IMessage, so it carries text, sender and time along with this URL.
         */
        String getImageUrl();
    }
}
