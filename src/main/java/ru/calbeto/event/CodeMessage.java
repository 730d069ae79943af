package ru.calbeto.event;

public class CodeMessage extends Message2 {
    int code=0;

    public CodeMessage(int code) {
        this(code,null);
    }

    public CodeMessage(int code, Object errorMessage) {
        // Every code uses command 1029. The optional second argument becomes the payload.
        super(1029, errorMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
