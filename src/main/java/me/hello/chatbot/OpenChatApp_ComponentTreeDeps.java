/*
 * Declares an empty final class with no members or behavior.
 */
package me.hello.chatbot;

public final class OpenChatApp_ComponentTreeDeps {
}
