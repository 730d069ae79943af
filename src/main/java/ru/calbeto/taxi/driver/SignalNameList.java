/*
 * Holds the fixed, ordered list of 35 Russian signal display names, filled once in the
 * constructor, so each name's position in this Vector is its index from 0 to 34. It also keeps the
 * OptionsActivity_Signals instance it was created with.
 */
package ru.calbeto.taxi.driver;

import java.util.Vector;

class SignalNameList extends Vector{

    final OptionsActivity_Signals signals;
    SignalNameList( OptionsActivity_Signals signals ) {
        super();

        this.signals = signals;

        // Index 0 is the not-set entry and index 1 the default. Adding or removing a name anywhere
        // but the end shifts every later index.
        add( "Не задан" ); //0
        add( "По-умолчанию" ); //1
        add( "Сирена" ); //2
        add( "Шарик" ); //3
        add( "Колокол" ); //4
        add( "Горн" ); //5
        add( "Куранты" ); //6
        add( "Ворона" ); //7
        add( "Часы с кукушкой" ); //8
        add( "Барабан" ); //9
        add( "Эльфы" ); //10
        add( "Рост" ); //11
        add( "Шурик" ); //12
        add( "Снег" ); //13
        add( "Пружина" ); //14
        add( "Печатная машинка" ); //15
        add( "Падение" ); //16
        add( "Гонг (малый)" ); //17
        add( "Аккорд" ); //18
        add( "Восход" ); //19
        add( "Сигнал" ); //20
        add( "Перестук" ); //21
        add( "Отмена" ); //22
        add( "Назначена бронь" ); //23
        add( "Наказание" ); //24
        add( "Поощрение" ); //25
        add( "Новый заказ" ); //26
        add( "Новый заказ (назначение)" ); //27
        add( "Потеряна связь с сервером" ); //28
        add( "Потеряно соединение со спутниками" ); //29
        add( "Призовая поезка" ); //30
        add( "Соединение со спутниками восстановлено" ); //31
        add( "Сообщение из диспетчерской" ); //32
        add( "Сработал индикатор"); //33
        add( "Связь с сервером восстановлена"); //34
    }
}
