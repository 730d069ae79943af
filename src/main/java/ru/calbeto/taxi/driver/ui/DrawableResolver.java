/*
 * Maps numeric image codes to Android drawable resource IDs for list entries. indexOf converts an
 * entry's id with ByteUtils.toUnsignedInt and hands the result to toIndex, which looks it up in a
 * fixed switch. A null entry, or a code with no case, yields 0. Neither method keeps state between
 * calls, so the same code always gives the same drawable.
 */
package ru.calbeto.taxi.driver.ui;

import android.content.Context;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ByteUtils;

public class DrawableResolver implements IndexResolver
{
    /**
     * Kept from the constructor; neither lookup in this class reads it.
     */
    Context context;
    public DrawableResolver(Context context) { this.context = context; }

    /**
     * A pure lookup: 31 gives R.drawable.success and 167 gives R.drawable.editroute. The order of
     * the cases has no effect, because each case returns at once.
     */
    @Override
    public int toIndex(int imageIndex)
    {
        // Several codes share one drawable: 9 and 33, 8 and 30, 14 and 248, 7 and 249, 78 and 152,
        // and 240, 241, 242 and 253. Changing one of those images therefore changes it for every
        // code that maps to it.
        switch (imageIndex)
        {
            case 1: return R.drawable.zavershitsmenu;
            case 2: return R.drawable.otkluchitsya;
            case 3: return R.drawable.naliniu;
            case 8: return R.drawable.izmenitayonosvobozhdeniya;
            case 7: return R.drawable.cancelclose;
            case 9: return R.drawable.ostanovka;
            case 13: return R.drawable.vyehal;
            case 14: return R.drawable.izmenitvremyaosvobozhdeniya;
            case 33: return R.drawable.ostanovka;
            case 16: return R.drawable.podehal;
            case 17: return R.drawable.sklientom;
            case 18: return R.drawable.zakazzavershen;
            case 11: return R.drawable.bordur;
            case 78: return R.drawable.napravlineya;
            case 34: return R.drawable.zakazneoplachen;
            case 21: return R.drawable.trevoga;
            case 22: return R.drawable.balance;
            case 23: return R.drawable.moyabron;
            case 24: return R.drawable.tarify;
            case 25: return R.drawable.vypiska;

            case 26: return R.drawable.pozvonitklientu;
            case 27: return R.drawable.clientnevyhodit;
            case 28: return R.drawable.natsenka_plus;
            case 39: return R.drawable.zadatstoimostvruchnuyu;
            case 38: return R.drawable.natsenka_minus;
            case 29: return R.drawable.cenoobrazovanie;

            case 31: return R.drawable.success;
            case 30: return R.drawable.izmenitayonosvobozhdeniya;

            // These three codes fall through to the same return.
            case 240: case 241: case 242: return  R.drawable.otkazotzakaza;
            case 254: return  R.drawable.back;
            case 246: return  R.drawable.privlekatelnye;
            case 247: return  R.drawable.rayony;
            case 243: return  R.drawable.namestesmenarayona;
            case 255: return  R.drawable.infopozakazu;
            case 252: return  R.drawable.opazdyvau;
            case 253: return  R.drawable.otkazotzakaza;
            case 251: return  R.drawable.bron;
            case 250: return  R.drawable.zakazzvonka;
            case 249: return  R.drawable.cancelclose;
            case 248: return  R.drawable.izmenitvremyaosvobozhdeniya;
            case 245: return  R.drawable.novosti;
            case 151: return  R.drawable.qiwi;
            case 152: return  R.drawable.napravlineya;
            case 153: return  R.drawable.avigatoryandex;
            case 37: return  R.drawable.soobshenie;
            case 155: return  R.drawable.zanyat;
            case 156: return  R.drawable.photoosmotr;
            case 157: return  R.drawable.mms;
            case 158: return  R.drawable.svoystva;
            case 159: return  R.drawable.today;
            case 160: return  R.drawable.vchera;
            case 161: return  R.drawable.svoboden;
            case 162: return  R.drawable.referal;

            case 163: return  R.drawable.receipt;

            case 165: return  R.drawable.gift_driver_to_client;

            case 164: return  R.drawable.photoosmotr_by_driver;

            case 167: return R.drawable.editroute;
        }
        // Any code without a case ends here, for example 0 or 4. Since 0 is never a valid Android
        // resource ID, it marks a code that has no image.
        return 0;
    }

    @Override
    public int indexOf(ListEntry entry)
    {
        // A null entry returns 0 without calling toIndex. Otherwise the id goes through
        // ByteUtils.toUnsignedInt first, so the switch sees the converted value rather than the
        // raw id.
        return entry!=null?toIndex(ByteUtils.toUnsignedInt(entry.id)):0;
    }
}
