/*
 * Checked exception for errors while processing packets; it carries either a message or a numeric
 * code and subcode, and retryable starts as false.
 */
package ru.calbeto.packet2;

/**
 * Исключение при обработке пакета.
 */
public class ProtocolException extends Exception {
  int code = 0;
  int subCode = 0;
  boolean retryable = false;

  public ProtocolException() {
  }

  public ProtocolException(int c, int sc) {
    code = c;
    subCode = sc;
  }

  /**
   * Конструктор исключительной ситуации.
   *
   * @param msg сообщение
   */
  public ProtocolException(String msg) {
    super(msg);
  }
}
