package ru.calbeto.event;

/**
 * Данные, передаваемые с сообщением.
 * 
 */
public interface Payload {

}
