/*
 * Declares one injection method for the application instance, which SingletonC implements.
 */
package me.hello.chatbot;

public interface OpenChatApp_GeneratedInjector {
  void injectOpenChatApp(OpenChatApp openChatApp);
}
