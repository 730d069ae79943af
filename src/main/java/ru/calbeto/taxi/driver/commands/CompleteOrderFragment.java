/*
 * Shows the final-cost screen for a completed order. The constructor stores the CostRow and
 * settings through bindData. onCreateView then inflates the layout, and bindViews runs
 * startController before the superclass binds the command buttons. startController fills or hides
 * the discount, win-trip, total cost, taxometer and driver-credit parts of the layout. A part is
 * skipped when its id field is 0 and hidden when the order lacks its data. Any exception while
 * filling is reported instead of thrown.
 */
package ru.calbeto.taxi.driver.commands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.app.ItemCallback;
import ru.calbeto.taxi.driver.app.taxometer.StatusCodes;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.ui.CostRow;
import ru.calbeto.taxi.driver.ui.DispatchListener;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;
import ru.calbeto.taxi.driver.util.SettingsProvider;

public class CompleteOrderFragment extends CommandScreen {
    /**
     * Looked up through costLayoutId in bindViews; if it is missing, the total-cost step throws
     * and the catch in startController reports it.
     */
    TextView totalCostView;

    /**
     * Holds the same object passed to the superclass, cast to CostRow in bindData.
     */
    CostRow orderData;
    SettingsProvider orderModel;

    /**
     * Set in onCreateView before bindViews; setTextById and hideView do nothing while it is null.
     */
    View rootView;


    /**
     * View ids by screen part. A 0 id skips the whole part in startController, and any
     * non-positive id turns setTextById and hideView into no-ops.
     */
    int discountLayoutId = R.id.id_co_ll_discount;
    int tripDiscountTextId = R.id.id_co_discount_tx_trip;
    int tripCostTextId = R.id.id_co_discount_tx_trip_cost;
    int discountTextId = R.id.id_co_discount_tx_discount;
    int discountCostTextId = R.id.id_co_discount_tx_discount_cost;
    int totalFromYouTextId = R.id.id_co_discount_tx_total_from_you;

    int noDiscountLayoutId = R.id.id_co_ll_none_discount;
    int noDiscountFromYouTextId = R.id.id_co_none_discount_tx_from_you;

    int costLayoutId = R.id.id_co_fl_cost;
    int taxometerLayoutId = R.id.id_co_ll_taxometer;

    int routeInfoTextId = R.id.id_co_taxometer_tx_route_info;
    int routeInfoPlusTextId = R.id.id_co_taxometer_tx_route_info_plus;

    int distanceTextId = R.id.id_co_taxometer_tx_distance;
    int distanceKmTextId = R.id.id_co_taxometer_tx_distance_km;

    int timeTextId = R.id.id_co_taxometer_tx_time;
    int timeMinTextId = R.id.id_co_taxometer_tx_time_min;

    int idleCaptionTextId = R.id.id_co_taxometer_tx_idle_caption;
    int idleTextId = R.id.id_co_taxometer_tx_idle;
    int idleMinTextId = R.id.id_co_taxometer_tx_idle_min;

    int winTripLayoutId = R.id.id_co_ll_win_trip;
    int winTripValueLayoutId = R.id.id_co_ll_win_trip_value;
    int winTripPrefixTextId = R.id.id_co_win_trip_tx_prefix;
    int winTripValueTextId = R.id.id_co_win_trip_tx_value;
    int winTripDescriptionTextId = R.id.id_co_win_trip_tx_description;

    int thanksTextId = R.id.id_co_thanks_tx;

    /**
     * bindData calls super.initialize again with the same order data, callback and proxy, then
     * stores the cost row and settings.
     */
    public CompleteOrderFragment(CostRow orderData, LogListener logListener, SettingsProvider orderModel, ItemCallback callback, DispatchListener proxy) {
        super(orderData, logListener, callback, proxy);

        bindData(orderData, orderModel, callback, proxy);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.logDebug("FragmentCompliteOrder: onCreateView()");

        // Not attached to the container here; the container attaches the returned view.
        rootView = inflater.inflate(R.layout.complite_order, container, false);
        bindViews(rootView);

        return rootView;
    }

    /**
     * Ignores views that are missing or are not a TextView.
     */
    protected void setTextById(int id, String text) {
        if (id > 0 && rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * orderData must be a CostRow, or the cast throws ClassCastException.
     */
    public void bindData(OptionsGroup orderData, SettingsProvider orderModel, ItemCallback callback, DispatchListener proxy) {
        super.initialize(orderData, callback, proxy);

        this.orderData = (CostRow) orderData;
        this.orderModel = orderModel;
    }

    void startController() {
        try {
            // Для дебагинга
            if (DefaultValues.isDisabled()) {
                AppLog.logInfo("Завершение заказа: обновляем содержимое окна");

                orderData.setTip(222.0d, 366.0d, 888.0d);
                orderData.setRange(5005.0d, 55555.0d);

                orderData.setNote("wt", 500.0d, (byte) 0, 0);

                orderData.setDefaultValue(88000.0d);
            }

            if (discountLayoutId != 0) {
                // Both amounts are truncated by intValue, so a total of 5005.7 shows as 5005; the
                // separate cost views are hidden.
                if (orderData.isHasRange()) {
                    setTextById(tripDiscountTextId, String.format(getString(R.string.small_screen__cost_for_discount), orderData.getTotal().intValue()));
                    hideView(tripCostTextId);

                    setTextById(discountTextId, String.format(getString(R.string.small_screen__discount), orderData.getUpperBound().intValue()));
                    hideView(discountCostTextId);
                } else {
                    hideView(discountLayoutId);
                }
            }

            if (winTripLayoutId != 0) {
                if (orderData.isHasNote()) {
                    String winTripText = orderData.getNote();

                    if (!FormatUtils.isEmptyString(winTripText)) {
                        // A positive code replaces the note text with a count of orders left.
                        if (orderData.getCode() > 0) {
                            winTripText = String.format(getString(R.string.win_trip__left_orders), orderData.getCode());
                        } else {
                            // оставляем только первое число из текста
                            winTripText = winTripText.replaceFirst("[^0-9]*", "");
                            winTripText = winTripText.replaceFirst(" .*", "");
                            winTripText = winTripText.replaceFirst("%.*", "");

                            // In onMode the number is formatted as a total, otherwise as a
                            // percent.
                            if (orderData.getKind2() == StatusCodes.onMode) {
                                winTripText = String.format(getString(R.string.win_trip__win_total), winTripText);
                            } else {
                                winTripText = String.format(getString(R.string.win_trip__win_percent), winTripText);
                            }
                        }

                        setTextById(winTripDescriptionTextId, winTripText);
                    } else {
                        // An empty note shows a fixed text, choosing the short one when the
                        // orientation resource is "land".
                        if (getString(R.string.orientation).equalsIgnoreCase("land")) {
                            setTextById(winTripDescriptionTextId, getString(R.string.small_screen__win_trip_short));
                        } else {
                            setTextById(winTripDescriptionTextId, getString(R.string.small_screen__win_trip));
                        }
                    }
                } else {
                    hideView(winTripLayoutId);
                }
            }

            // The default value is formatted with '.' as separator and a precision derived from
            // getRatio.
            totalCostView.setText(String.format(getString(R.string.small_screen__from_you_total_cost), FormatUtils.formatDecimal(orderData.getDefaultValue().doubleValue(), '.', MathUtils.toPrecision(orderData.getRatio()))));

            if (taxometerLayoutId != 0) {
                if (orderData.isHasTip()) {
                    long idleTime = orderData.getDiscount().longValue();
                    long distance = orderData.getTipAmount().longValue();

                    // Both values are truncated to long first, so the separator is hidden when
                    // either value is below 1.
                    if (distance == 0 || idleTime == 0) {
                        hideView(routeInfoPlusTextId);
                    } else {
                        setTextById(routeInfoTextId, " + ");
                    }

                    // The route caption is hidden only when both the tip amount and the discount
                    // are zero.
                    if (MathUtils.isZero(orderData.getTipAmount().doubleValue())
                            && MathUtils.isZero(orderData.getDiscount().doubleValue())) {
                        hideView(routeInfoTextId);
                    } else {
                        setTextById(routeInfoTextId, ResourceStore.getString(getActivity(), (short) 77) + " ");
                    }

                    // Each value and its unit string are shown or hidden together; the value is
                    // shown truncated to a whole number.
                    if (!MathUtils.isZero(orderData.getTipAmount().doubleValue())) {
                        setTextById(distanceTextId, "" + orderData.getTipAmount().longValue());
                        setTextById(distanceKmTextId, ResourceStore.getString(getActivity(), (short) 68));
                    } else {
                        hideView(distanceTextId);
                        hideView(distanceKmTextId);
                    }

                    if (!MathUtils.isZero(orderData.getDiscount().doubleValue())) {
                        setTextById(timeTextId, "" + orderData.getDiscount().longValue());
                        setTextById(timeMinTextId, ResourceStore.getString(getActivity(), (short) 80));
                    } else {
                        hideView(timeTextId);
                        hideView(timeMinTextId);
                    }

                    // The surcharge line uses caption string 150 and the same unit string as the
                    // time value.
                    if (!MathUtils.isZero(orderData.getSurcharge().doubleValue())) {
                        setTextById(idleCaptionTextId, ResourceStore.getString(getActivity(), (short) 150) + ": ");
                        setTextById(idleTextId, "" + orderData.getSurcharge().longValue());
                        setTextById(idleMinTextId, ResourceStore.getString(getActivity(), (short) 80));
                    } else {
                        hideView(idleCaptionTextId);
                        hideView(idleTextId);
                        hideView(idleMinTextId);
                    }
                } else {
                    hideView(taxometerLayoutId);
                }
            }

            if (thanksTextId != 0) {
                // The credited amount is min(longitude, |latitude|), formatted with one decimal
                // place; for example, longitude 12.34 and latitude -50 use 12.34.
                if (orderData.isHasLocation()) {
                    setTextById(thanksTextId, String.format("+%s рублей зачислено водителю", FormatUtils.formatFixed(Math.min(orderData.getLongitude(), Math.abs(orderData.getLatitude())), 1, true)));
                }
            }

            // Only flags the root for re-measuring on the next layout pass; it does not request
            // one.
            rootView.forceLayout();
        } catch (Exception ex) {
            ErrorReporter.reportError("Ошибка при показе итоговой стоимости заказа", ex);
        }
    }


    @Override
    protected void bindViews(View rootView) {
        commandBar = (LinearLayout) rootView.findViewById(R.id.id_co_bottom_buttons);
        totalCostView = (TextView) rootView.findViewById(costLayoutId);
        startController();

        super.bindViews(rootView);
    }

    @Override
    protected View findFirstButton(View rootView) {
        return rootView.findViewById(R.id.co_b_first_command);
    }

    @Override
    protected View findSecondButton(View rootView) {
        return rootView.findViewById(R.id.co_b_second_command);
    }

    /**
     * GONE removes the view from layout entirely, so hidden parts leave no blank space; both
     * branches make the same call.
     */
    protected void hideView(int id) {
        if (id > 0 && rootView != null) {
            View view = rootView.findViewById(id);
            if (view != null) {
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
