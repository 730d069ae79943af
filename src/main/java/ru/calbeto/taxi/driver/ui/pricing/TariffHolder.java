/*
 * Fills one tariff-zone pricing row from a TaxometerTariffItem. bind shows the zone name if there
 * is one and turns distance and times into billed amounts through MathUtils.roundStep, hiding the
 * rows that come to zero. It then describes the tariff from the CostSummary by the owner's tariff
 * type and writes the total cost last.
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

class TariffHolder extends PricingHolder {

    //Owner
    final TaxometerTariffItem owner;

    //UI
    View distanceRow;
    View timeRow;
    View idleRow;
    TextView distanceText;
    TextView timeText;
    TextView idleText;
    TextView costText;
    TextView nameText;
    TextView pricingText;

    /**
     * owner is the item that made this holder; bind takes rates, steps and tariff type from owner,
     * and the measured amounts from the item passed in.
     */
    public TariffHolder(final TaxometerTariffItem owner, View itemView) {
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
        nameText = itemView.findViewById(R.id.tariff_zone_name);
        pricingText = itemView.findViewById(R.id.tariff_zone_pricing);
    }

    @Override
    public void bind(Context context, PricingItem item) {

        final TaxometerTariffItem data = (TaxometerTariffItem) item;

        // An empty name hides the name view rather than leaving a blank line.
        if (FormatUtils.isEmptyString(data.name)) {
            nameText.setVisibility(View.GONE);
        }
        else {
            nameText.setText(data.name);
        }


        // Only the visibility test truncates distance / 1000 to a whole number, so 999 hides the
        // row while 1500 shows it. roundStep gets the untruncated 1.5.
        if (!MathUtils.isZero(Double.valueOf(data.distance / 1000.).intValue())) {
            final double unitCost = MathUtils.roundStep(data.distance / 1000., owner.distanceRate, owner.distanceStep);
            distanceText.setText(FormatUtils.formatNumber(unitCost, 1));
        }
        else {
            distanceRow.setVisibility(View.GONE);
        }

        // Times are divided by 60000 as doubles, so 90000 gives 1.5 minutes, not 1. The row is
        // hidden only when that quotient counts as zero for MathUtils.isZero.
        if (!MathUtils.isZero(data.travelTime / (60 * 1000))) {
            final double unitCost = MathUtils.roundStep(data.travelTime / (60 * 1000), owner.timeRate, owner.timeStep);
            timeText.setText(FormatUtils.formatNumber(unitCost, 0));
        }
        else {
            timeRow.setVisibility(View.GONE);
        }

        // Idle time uses the same minute conversion and the owner's time rate and step as travel
        // time.
        if (!MathUtils.isZero(data.idleTime / (60 * 1000))) {
            final double unitCost = MathUtils.roundStep(data.idleTime / (60 * 1000), owner.timeRate, owner.timeStep);
            idleText.setText(FormatUtils.formatNumber(unitCost, 0));
        }
        else {
            idleRow.setVisibility(View.GONE);
        }

        StringBuilder bld = new StringBuilder();
        final String currency = context.getString(R.string.currency_char);

        // Tariff type 1 lists the distance rate, 2 the time rate, 0 both
        if (owner.tariffType == 1) {
            // Each formatTariff call takes the currency sign, a unit label string, the rate, its
            // step and the free allowance.
            bld.append(Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 68), data.measure.getDistanceRate(), data.measure.distanceStep, data.measure.freeDistance));
        }
        else if (owner.tariffType == 2) {
            bld.append(Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 80), data.measure.getTimeRate(), data.measure.timeStep, data.measure.freeTime));
        }
        else if (owner.tariffType == 0) {
            // The mixed type shows the distance tariff, then the time tariff on a captioned line;
            // that caption is skipped when the time text is empty.
            bld.append(Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 68), data.measure.getDistanceRate(), data.measure.distanceStep, data.measure.freeDistance));
            final String tariffTrafficJam = Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 80), data.measure.getTimeRate(), data.measure.timeStep, data.measure.freeTime);
            bld.append(FormatUtils.isEmptyString(tariffTrafficJam) ? "" : "\nВ пробке: ");
            bld.append(tariffTrafficJam);
        }
        // A nonzero idle rate adds its own captioned line, with no free allowance.
        if (!MathUtils.isZero(data.measure.getIdleRate())) {
            final String tariffWaitingZone = Tariffs.formatTariff(context, currency, ResourceStore.getString(context, (short) 80), data.measure.getIdleRate(), data.measure.idleStep, 0);
            bld.append(FormatUtils.isEmptyString(tariffWaitingZone) ? "" : "\nОстановка: ");
            bld.append(tariffWaitingZone);
        }

        pricingText.setText(bld.toString());
        // owner.costStep is passed as formatNumber's second argument for the total.
        costText.setText(FormatUtils.formatNumber(data.totalCost, owner.costStep));
    }

}
