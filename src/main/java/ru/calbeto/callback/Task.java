/*
 * Single-method callback: execute runs one action with no arguments or result.
 */
package ru.calbeto.callback;

public interface Task
{
    void execute();
}
