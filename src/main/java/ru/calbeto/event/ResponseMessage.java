package ru.calbeto.event;

/**
 * Сообщение-ответ на запрос
 */
public class ResponseMessage extends Message2 {
    public ResponseMessage(long idCommand, Object dat) {
        // Shorthand for a successful response: no error and an empty error message.
        this(idCommand,dat, false, "");
    }

    /**
     * Конструктор для сообщения - ответа
     * @param idCommand
     * @param dat Информация которая имеет возвращаемое значение
     * @param hasError
     * @param errorMessage
     */
    public ResponseMessage(long idCommand, Object dat, boolean hasError, String errorMessage) {
        // Every response uses command 1000. The request it answers is identified by idCommand.
        super(1000,dat);
        this.idCommand = idCommand;
        this.hasError = hasError;
        this.errorMessage = errorMessage;
    }

    public long idCommand;
    public boolean hasError;
    public String errorMessage;

    @Override
    public String toString() {
        // The final part of the output is Message2's default toString.
        return String.format("idCommand: %d, hasError: %s, errorMessage: %s, super: %s", idCommand, hasError, errorMessage, super.toString());
    }
}
