/*
 * Empty final class; it declares no constants or members.
 */
package ru.calbeto.messaging;

public final class AppConstants {
}
