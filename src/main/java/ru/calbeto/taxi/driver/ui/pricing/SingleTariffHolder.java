/*
 * Fills a single-tariff pricing row from a TaxometerSingleTariffItem. The constructor looks up
 * each row and text view once. bind hides the rows whose amount is zero and writes the cost. It
 * then builds a multiline tariff description from the item's CostSummary, following the owner's
 * tariff type, and appends an idle line when that rate is nonzero.
 */
package ru.calbeto.taxi.driver.ui.pricing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.calbeto.taxi.driver.app.fare.Tariffs;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;

class SingleTariffHolder extends PricingHolder {

    //Owner
    final TaxometerSingleTariffItem owner;

    //UI
    View distanceRow;
    View timeRow;
    View idleRow;
    TextView distanceText;
    TextView timeText;
    TextView idleText;
    TextView costText;
    TextView pricingText;

    /**
     * owner is the item that created this holder through createHolder. bind reads the tariff type
     * and the shown distance and idle amounts from owner, and all other values from the item
     * passed in.
     */
    public SingleTariffHolder(final TaxometerSingleTariffItem owner, View itemView) {
        super(itemView);

        this.owner = owner;

        //UI
        distanceRow = itemView.findViewById(R.id.tariff_zone_distance_item);
        timeRow = itemView.findViewById(R.id.tariff_zone_time_item);
        idleRow = itemView.findViewById(R.id.tariff_zone_idle_item);
        distanceText = itemView.findViewById(R.id.tariff_zone_distance_value);
        timeText = itemView.findViewById(R.id.tariff_zone_time_value);
        idleText = itemView.findViewById(R.id.tariff_zone_idle_value);
        costText = itemView.findViewById(R.id.tariff_zone_cost);
        pricingText = itemView.findViewById(R.id.tariff_zone_pricing);
    }

    @Override
    public void bind(Context context, PricingItem item) {

        final TaxometerSingleTariffItem data = (TaxometerSingleTariffItem) item;

        // Each amount shown is cut to a whole number by intValue, so 12.7 shows as 12; a zero
        // amount hides its whole row instead.
        if (!MathUtils.isZero(data.distance)) {
            distanceText.setText("" + Double.valueOf(owner.distance).intValue());
        }
        else {
            distanceRow.setVisibility(View.GONE);
        }

        if (!MathUtils.isZero(data.time)) {
            timeText.setText("" + Double.valueOf(data.time).intValue());
        }
        else {
            timeRow.setVisibility(View.GONE);
        }

        if (!MathUtils.isZero(data.idle)) {
            idleText.setText("" + Double.valueOf(owner.idle).intValue());
        }
        else {
            idleRow.setVisibility(View.GONE);
        }

        // The cost text uses the scale that MathUtils.getScale reports for the tariff rate.
        costText.setText(FormatUtils.formatNumber(data.cost, MathUtils.getScale(data.rate)));
        StringBuilder bld = new StringBuilder();
        final String currency = context.getString(R.string.currency_char);

        // Tariff type 1 lists the distance rate, 2 the time rate, 0 both
        if (owner.tariffType == 1) {
            // Every formatTariff call gets the currency sign, a unit label string from
            // ResourceStore, the rate, its billing step and the free allowance.
            bld.append(Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 68), data.measure.getDistanceRate(), data.measure.distanceStep, data.measure.freeDistance));
        }
        else if (owner.tariffType == 2) {
            bld.append(Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 80), data.measure.getTimeRate(), data.measure.timeStep, data.measure.freeTime));
        } else if (owner.tariffType == 0) {
            // The mixed type lists the distance tariff first, then the time tariff on its own
            // captioned line; the caption is left out when the time text is empty, so no bare
            // caption appears.
            bld.append(Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 68), data.measure.getDistanceRate(), data.measure.distanceStep, data.measure.freeDistance));
            final String tariffTrafficJam = Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 80), data.measure.getTimeRate(), data.measure.timeStep, data.measure.freeTime);
            bld.append(FormatUtils.isEmptyString(tariffTrafficJam) ? "" : "\nВ пробке: ");
            bld.append(tariffTrafficJam);
        }
        // A nonzero idle rate adds its own captioned line, with no free allowance, whatever the
        // tariff type.
        if (!MathUtils.isZero(data.measure.getIdleRate())) {
            final String tariffWaitingZone = Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 80), data.measure.getIdleRate(), data.measure.idleStep, 0);
            bld.append(FormatUtils.isEmptyString(tariffWaitingZone) ? "" : "\nОстановка: ");
            bld.append(tariffWaitingZone);
        }

        pricingText.setText(bld.toString());
    }

}
