package com.mivavik.worldlw.exception;

/**
 * Exception class signalling that requested content could not be found.
 */
public class ContentNotFoundException extends Exception {

  /**
   * Constructs new instance of ContentNotFoundException.
   *
   * @param message exception optional message.
   */
  public ContentNotFoundException(String message) {
    // The message goes to Exception unchanged and may be null.
    super(message);
  }
}
