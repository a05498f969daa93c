/*
 * Displays charts and two panels of period statistics for data, voice or SMS usage, selected by
 * the integer VIEW_TYPE extra and an optional VIEW_ROAMING flag. onCreate turns the view type into
 * periodType (0 data, 1 voice, 2 SMS) and a starting chartType. Each onResume labels the two
 * toggle buttons and takes the period from the matching roaming or non-roaming limit in
 * UsageLimitManager. It then redraws all three chart views, refills both panels, and shows the
 * chart picked by chartType. onBtnClick changes chartType through PeriodSwitchMap, and the roaming
 * flag is passed to every stats query.
 */
package com.tm.usage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tm.chart.TabBarController;
import com.tm.chart.UsageChartBuilder;
import com.tm.database.AppHelper;
import com.tm.database.CodecUtils;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.MonitoringStats;
import com.zalrerix.monitoring.TrafficStatsUtil;

import java.util.HashMap;

import org.achartengine.GraphicalView;

public class UsageStatsActivity extends Activity {
    /**
     * Intent keys read in onCreate; the StatsType click listeners put an int view type under the
     * first and their limit's active flag under the second.
     */
    protected static String viewTypeExtra = "VIEW_TYPE";
    protected static String roamingExtra = "VIEW_ROAMING";
    Button chartTypeButton1;
    Button chartTypeButton2;
    View chartView1;
    View chartView2;
    View chartView3;
    /**
     * A UsagePeriod constant; setChartType and onBtnClick read PeriodSwitchMap.periodIndexMap at
     * chartType - 1, so it must be at least 1 and within that map. It keeps its value across
     * resumes, so a toggled chart stays shown.
     */
    int chartType = UsagePeriod.FIRST_CHART;
    private int periodType;
    /**
     * Stays false unless the intent carries VIEW_ROAMING set to true.
     */
    private boolean roaming = false;
    private int viewType;

    /**
     * Returns null instead of querying when MonitoringStats has no current instance; the chart
     * builder gets that null as its data.
     */
    private static HashMap loadStatsMap(int preferenceIndex, boolean roamingOn) {
        return MonitoringStats.getCurrent() != null ? MonitoringStats.getDataChart(preferenceIndex, roamingOn) : null;
    }

    /**
     * Hides every chart and clears both button states before showing one, so at most one chart
     * view is visible. Mapped value 2 shows the first view, 3 the second, and 4 the third with
     * both buttons selected; anything else, such as 1, leaves all hidden.
     */
    private void setChartType(int chartTypeIndex) {
        chartView1.setVisibility(View.GONE);
        chartView2.setVisibility(View.GONE);
        chartView3.setVisibility(View.GONE);
        chartTypeButton1.setSelected(false);
        chartTypeButton2.setSelected(false);
        switch (PeriodSwitchMap.periodIndexMap[chartTypeIndex - 1]) {
            default:
                break;
            case 2:
                chartView1.setVisibility(View.VISIBLE);
                chartTypeButton1.setSelected(true);
                break;

            case 3:
                chartView2.setVisibility(View.VISIBLE);
                chartTypeButton2.setSelected(true);
                break;

            case 4:
                chartView3.setVisibility(View.VISIBLE);
                chartTypeButton1.setSelected(true);
                chartTypeButton2.setSelected(true);
                break;
        }
        // Stored even when nothing is shown, so the next onBtnClick works from this value.
        chartType = chartTypeIndex;
    }

    /**
     * Fills a panel with data totals: the getTrafficTotals array for the panel's period goes to
     * the current rows and the one for fromStatsType to the last rows. Element 1 fills the value_1
     * rows and element 0 the value_2 rows.
     */
    private void bindLongPeriodStats(int fromPeriodIndex, int fromStatsType, View rootView, boolean roaming) {

        AppHelper.setPeriodHeaders(fromPeriodIndex, rootView);
        // Uses the periodType field, not a parameter, so onCreate must have set it.
        AppHelper.setUsageValues(periodType, rootView);

        // When roaming, the stats_period1_layout block is hidden on every panel except one for
        // period 2; the bottom panel always passes 2, so it keeps the block.
        if (roaming && fromPeriodIndex != 2) {
            View bottomView = rootView.findViewById(ResourceIds.stats_period1_layout);
            bottomView.setVisibility(View.GONE);
        }

        // Without a CoreMediator instance no totals are read and the value rows keep whatever text
        // they already had.
        if (CoreMediator.getInstance() != null) {
            long total[] = TrafficStatsUtil.getTrafficTotals(fromPeriodIndex, roaming);

            long currentTotalRx = total[0];
            long currentTotalTx = total[1];

            total = TrafficStatsUtil.getTrafficTotals(fromStatsType, roaming);

            long lastTotalRx = total[0];
            long lastTotalTx = total[1];

            ((TextView) rootView.findViewById(ResourceIds.period_stats_current_value_1_value))
                    .setText(CodecUtils.formatDefault(currentTotalTx));
            ((TextView) rootView.findViewById(ResourceIds.period_stats_last_value_1_value))
                    .setText(CodecUtils.formatDefault(lastTotalTx));
            ((TextView) rootView.findViewById(ResourceIds.period_stats_current_value_2_value))
                    .setText(CodecUtils.formatDefault(currentTotalRx));
            ((TextView) rootView.findViewById(ResourceIds.period_stats_last_value_2_value))
                    .setText(CodecUtils.formatDefault(lastTotalRx));
        }
    }

    /**
     * Chart type numbers per kind follow the view types: data draws 3, 4 and 0 into the three
     * views, voice draws 5, 6 and 1, and SMS draws 7, 8 and 2. Any other periodType draws nothing.
     */
    private void updateCharts(int periodType, int timePeriod, boolean roaming) {
        switch (periodType) {
            case 0:
                drawChart(chartView1, 3, timePeriod, roaming);
                drawChart(chartView2, 4, timePeriod, roaming);
                drawChart(chartView3, 0, timePeriod, roaming);
                return;

            case 1:
                drawChart(chartView1, 5, timePeriod, roaming);
                drawChart(chartView2, 6, timePeriod, roaming);
                drawChart(chartView3, 1, timePeriod, roaming);
                return;

            case 2:
                drawChart(chartView1, 7, timePeriod, roaming);
                drawChart(chartView2, 8, timePeriod, roaming);
                drawChart(chartView3, 2, timePeriod, roaming);
                break;
        }
    }

    /**
     * Clears the chartviewR container inside parent and builds a chart whose kind follows
     * chartType: bytes for 0, 3, 4 and unknown values, time for 1, 5, 6, and SMS for 2, 7, 8. It
     * sets the start and end labels from the builder, then adds the chart.
     */
    private void drawChart(View parent, int chartType, int timePeriod, boolean roaming) {
        ViewGroup graphParent = parent.findViewById(ResourceIds.chartviewR);


        UsageChartBuilder helper = new UsageChartBuilder(getApplicationContext());
        if (graphParent != null) {
            graphParent.removeAllViews();
        }
        GraphicalView graphicalView = null;
        switch (chartType) {
            case 0:
            case 3:
            case 4:
                graphicalView = helper.createBytesChart(chartType, timePeriod, loadStatsMap(timePeriod, roaming));
                break;

            case 1:
            case 5:
            case 6:
                // Time charts take MonitoringStats.getPeriodChart and SMS charts take
                // getSignalChart, each replaced by null when there is no current MonitoringStats.
                graphicalView = helper.createTimeChart(chartType, timePeriod, MonitoringStats.getCurrent() != null ? MonitoringStats.getPeriodChart(timePeriod, roaming) : null);
                break;

            case 2:
            case 7:
            case 8:
                graphicalView = helper.createSmsChart(chartType, timePeriod, MonitoringStats.getCurrent() != null ? MonitoringStats.getSignalChart(timePeriod, roaming) : null);
                break;

            default:
                graphicalView = helper.createBytesChart(chartType, timePeriod, loadStatsMap(timePeriod, roaming));
                break;
        }
        String leftLabelString = helper.getStartLabel();
        String rightLabelString = helper.getEndLabel();

        ((TextView) parent.findViewById(ResourceIds.leftlabel)).setText(leftLabelString);
        ((TextView) parent.findViewById(ResourceIds.rightlabel)).setText(rightLabelString);

        // A null chart leaves the container empty after the earlier removeAllViews.
        if (graphicalView != null) {
            graphParent.addView(graphicalView);
            graphParent.bringToFront();
        }
    }

    /**
     * Used for the data view types: the roaming flag picks the traffic limit with roaming on or
     * off, and that limit's period drives both charts and panels.
     */
    private void refreshData(boolean isRoaming) {
        UsageLimitManager limitManager = UsageLimitManager.getInstance();

        UsageLimit usageLimit = isRoaming ? limitManager.getTrafficLimitOn() : limitManager.getTrafficLimitOff();

        updateCharts(periodType, usageLimit.period, isRoaming);
        updatePeriodViews(periodType, usageLimit.period, isRoaming);
    }

    /**
     * Maps a period to the stats index whose values fill the last rows: 0 gives 5, 1 gives 6, 2
     * gives 7, 3 gives 8, and anything else gives 9. For the day period 2 this gives 7, the same
     * pair the bottom panel uses.
     */
    private static int toStatsType(int period) {
        switch (period) {
            case 0:
                return 5;

            case 1:
                return 6;

            case 2:
                return 7;

            case 3:
                return 8;

        }
        return 9;
    }

    /**
     * Voice version of the panel fill. getVoiceStats must return at least five elements: 0 and 3
     * are counts, and 1 and 4 are sums formatted by CodecUtils.formatDuration. The first pair
     * fills the value_1 rows and the second the value_2 rows, each as duration then count in
     * parentheses, so a count of 3 ends in " (3)".
     */
    private void bindSizedPeriodStats(int fromPeriodIndex, int fromStatsType, View rootView, boolean roaming) {

        AppHelper.setPeriodHeaders(fromPeriodIndex, rootView);
        AppHelper.setUsageValues(periodType, rootView);

        if (roaming && fromPeriodIndex != 2) {
            View bottomView = rootView.findViewById(ResourceIds.stats_period1_layout);
            bottomView.setVisibility(View.GONE);
        }

        if (CoreMediator.getInstance() != null) {
            int voiceStats1[] = TrafficStatsUtil.getVoiceStats(fromPeriodIndex, roaming);
            int currentOutgoingCount = voiceStats1[0];
            int currentOutgoingCount2 = voiceStats1[3];
            int currentOutgoingSum = voiceStats1[1];
            int currentOutgoingSum2 = voiceStats1[4];
            voiceStats1 = TrafficStatsUtil.getVoiceStats(fromStatsType, roaming);
            int lastOutgoingCount = voiceStats1[0];
            int lastOutgoingCount2 = voiceStats1[3];
            int lastOutgoingSum = voiceStats1[1];
            int lastOutgoingSum2 = voiceStats1[4];

            ((TextView) rootView.findViewById(ResourceIds.period_stats_current_value_1_value))
                    .setText(CodecUtils.formatDuration(currentOutgoingSum) + " (" + currentOutgoingCount + ")");
            ((TextView) rootView.findViewById(ResourceIds.period_stats_last_value_1_value))
                    .setText(CodecUtils.formatDuration(lastOutgoingSum) + " (" + lastOutgoingCount + ")");

            ((TextView) rootView.findViewById(ResourceIds.period_stats_current_value_2_value))
                    .setText(CodecUtils.formatDuration(currentOutgoingSum2) + " (" + currentOutgoingCount2 + ")");
            ((TextView) rootView.findViewById(ResourceIds.period_stats_last_value_2_value))
                    .setText(CodecUtils.formatDuration(lastOutgoingSum2) + " (" + lastOutgoingCount2 + ")");
        }
    }

    /**
     * The top panel (usage_period) follows the limit's period and its toStatsType index; the
     * bottom panel (usage_day) is always period 2 with index 7. periodType 1 uses voice stats, 2
     * uses SMS counts, and any other value uses data totals.
     */
    private void updatePeriodViews(int periodType, int timePeriod, boolean isRoaming) {
        View topView = findViewById(ResourceIds.usage_period);
        View bottomView = findViewById(ResourceIds.usage_day);

        switch (periodType) {
            case 1: // voice
                bindSizedPeriodStats(timePeriod, toStatsType(timePeriod), topView, isRoaming);
                bindSizedPeriodStats(2, 7, bottomView, isRoaming);
                break;

            case 2: // sms
                bindCountPeriodStats(timePeriod, toStatsType(timePeriod), topView, isRoaming);
                bindCountPeriodStats(2, 7, bottomView, isRoaming);
                break;

            default:
                bindLongPeriodStats(timePeriod, toStatsType(timePeriod), topView, isRoaming);
                bindLongPeriodStats(2, 7, bottomView, isRoaming);
                break;
        }
    }

    /**
     * SMS version of the panel fill: element 0 of getSmsStats goes to the value_1 rows and element
     * 1 to the value_2 rows as plain integers, with the current period first and fromStatsType in
     * the last rows.
     */
    private void bindCountPeriodStats(int fromPeriodIndex, int fromStatsType, View rootView, boolean roaming) {

        AppHelper.setPeriodHeaders(fromPeriodIndex, rootView);
        AppHelper.setUsageValues(periodType, rootView);

        if (roaming && fromPeriodIndex != 2) {
            View bottomView = rootView.findViewById(ResourceIds.stats_period1_layout);
            bottomView.setVisibility(View.GONE);
        }

        if (CoreMediator.getInstance() != null) {
            int smsStats1[] = TrafficStatsUtil.getSmsStats(fromPeriodIndex, roaming);
            int currentOutgoingCount = smsStats1[0];
            int currentIncomingCount = smsStats1[1];
            smsStats1 = TrafficStatsUtil.getSmsStats(fromStatsType, roaming);
            int lastOutgoingCount = smsStats1[0];
            int lastIncomingCount = smsStats1[1];

            ((TextView) rootView.findViewById(ResourceIds.period_stats_current_value_1_value))
                    .setText(Integer.toString(currentOutgoingCount));
            ((TextView) rootView.findViewById(ResourceIds.period_stats_last_value_1_value))
                    .setText(Integer.toString(lastOutgoingCount));
            ((TextView) rootView.findViewById(ResourceIds.period_stats_current_value_2_value))
                    .setText(Integer.toString(currentIncomingCount));
            ((TextView) rootView.findViewById(ResourceIds.period_stats_last_value_2_value))
                    .setText(Integer.toString(lastIncomingCount));
        }
    }

    /**
     * Reads the state through periodIndexMap[chartType - 1], where, as in setChartType, 1 shows
     * none, 2 the first, 3 the second and 4 both. On the first button it asks for the state with
     * that button's part flipped: 1 goes to FIRST_CHART, 2 to NO_CHART, 3 to BOTH_CHARTS and 4 to
     * SECOND_CHART. Clicks from other views do nothing.
     */
    public void onBtnClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.usage_chart_type_1) {
            switch (PeriodSwitchMap.periodIndexMap[chartType - 1]) {
                default:
                    break;

                case 1:
                    setChartType(UsagePeriod.FIRST_CHART);
                    return;

                case 2:
                    setChartType(UsagePeriod.NO_CHART);
                    return;

                case 3:
                    setChartType(UsagePeriod.BOTH_CHARTS);
                    return;

                case 4:
                    setChartType(UsagePeriod.SECOND_CHART);
                    break;
            }
        } else if (id == ResourceIds.usage_chart_type_2) {
            // The second button mirrors this: 1 goes to SECOND_CHART, 2 to BOTH_CHARTS, 3 to
            // NO_CHART and 4 to FIRST_CHART.
            switch (PeriodSwitchMap.periodIndexMap[chartType - 1]) {
                default:
                    break;

                case 1:
                    setChartType(UsagePeriod.SECOND_CHART);
                    return;

                case 2:
                    setChartType(UsagePeriod.BOTH_CHARTS);
                    return;

                case 3:
                    setChartType(UsagePeriod.NO_CHART);
                    return;

                case 4:
                    setChartType(UsagePeriod.FIRST_CHART);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two buttons and three chart views found here are used later by setChartType,
        // updateCharts and onResume.
        setContentView(LayoutIds.activity_usage_stats_tm61);
        chartTypeButton1 = (Button) findViewById(ResourceIds.usage_chart_type_1);
        chartTypeButton2 = (Button) findViewById(ResourceIds.usage_chart_type_2);
        chartView1 = findViewById(ResourceIds.chartview1);
        chartView2 = findViewById(ResourceIds.chartview2);
        chartView3 = findViewById(ResourceIds.chartview3);
        Intent intent = getIntent();

        // finish() does not stop this method: without VIEW_TYPE the rest still runs with view type
        // 0, giving data and BOTH_CHARTS.
        if (!intent.hasExtra(viewTypeExtra)) {
            finish();
        }
        if (intent.hasExtra(roamingExtra)) {
            roaming = intent.getBooleanExtra(roamingExtra, false);
        }
        viewType = intent.getIntExtra(viewTypeExtra, 0);
        // View types group by kind: 0, 3 and 4 are data, 1, 5 and 6 voice, and 2, 7 and 8 SMS. A
        // value outside 0 to 8 keeps periodType 0 and the FIRST_CHART initializer.
        if (viewType == 0 || viewType == 3 || viewType == 4) {
            periodType = 0;
        }
        if (viewType == 1 || viewType == 5 || viewType == 6) {
            periodType = 1;
        }
        if (viewType == 2 || viewType == 7 || viewType == 8) {
            periodType = 2;
        }
        // 0 to 2 start with both charts, 3, 5 and 7 with the first, and 4, 6 and 8 with the
        // second, matching the listeners' view types.
        switch (viewType) {
            default:
                break;

            case 0:
            case 1:
            case 2:
                chartType = UsagePeriod.BOTH_CHARTS;
                break;

            case 3:
            case 5:
            case 7:
                chartType = UsagePeriod.FIRST_CHART;
                break;

            case 4:
            case 6:
            case 8:
                chartType = UsagePeriod.SECOND_CHART;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything below reruns on each resume, so charts and panels are rebuilt from the
        // current limits and stats, while chartType keeps the user's last choice.
        TabBarController.getInstance(this).setup();
        int viewType_ = viewType;
        viewType = viewType_;


        // Button labels per kind: mobile and Wi-Fi for data, outgoing and incoming for voice, sent
        // and received for SMS.
        switch (periodType) {
            case 0:
                chartTypeButton1.setText(StringIds.radioopt_usage_mobile);
                chartTypeButton2.setText(StringIds.radioopt_usage_wifi);
                break;

            case 1:
                chartTypeButton1.setText(StringIds.radioopt_usage_outgoing);
                chartTypeButton2.setText(StringIds.radioopt_usage_incoming);
                break;

            case 2:
                chartTypeButton1.setText(StringIds.radioopt_usage_sent);
                chartTypeButton2.setText(StringIds.radioopt_usage_received);
                break;
        }
        int periodType_ = periodType;
        TextView title = (TextView) findViewById(ResourceIds.txtPeriod);
        String period = "";
        switch (periodType_) {
            default:
                break;

            case 0:
                period = getString(StringIds.radioopt_usage_data);
                break;

            case 1:
                period = getString(StringIds.radioopt_usage_voice);
                break;

            case 2:
                period = getString(StringIds.radioopt_wizard_sms);
                break;
        }
        // A roaming view appends the roaming string after " - ".
        title.setText(roaming ? period + " - " + getString(StringIds.radioopt_usage_roaming) : period);
        int viewType_2 = viewType_;
        // Voice and SMS view types read their own limit kind; view types 3, 4 and any other value
        // fall to refreshData and the traffic limit.
        switch (viewType_2) {
            case 1:
            case 5:
            case 6:
                boolean roaming_voice = roaming;
                UsageLimitManager limitManager = UsageLimitManager.getInstance();
                UsageLimit usageLimit = roaming_voice ? limitManager.getVoiceLimitOn() : limitManager.getVoiceLimitOff();
                updateCharts(periodType, usageLimit.period, roaming_voice);
                updatePeriodViews(periodType, usageLimit.period, roaming_voice);
                break;
            case 2:
            case 7:
            case 8:
                boolean roaming_sms = roaming;
                UsageLimitManager limitManager1 = UsageLimitManager.getInstance();
                UsageLimit usageLimit1 = roaming_sms ? limitManager1.getSmsLimitOn() : limitManager1.getSmsLimitOff();
                updateCharts(periodType, usageLimit1.period, roaming_sms);
                updatePeriodViews(periodType, usageLimit1.period, roaming_sms);
                break;

            case 3:
            case 4:
            default:
                refreshData(roaming);
                break;
        }

        switch (viewType_2) {
            case 3:
            case 5:
            case 7:
                chartTypeButton1.setSelected(true);
                break;

            case 4:
            case 6:
            case 8:
                chartTypeButton2.setSelected(true);
                break;
        }
        // setChartType first clears both button states, then selects the ones that match
        // chartType.
        setChartType(chartType);

        // For roaming data, the chart toggle buttons and the value_2 rows of both panels are
        // hidden, leaving only the value_1 rows, which hold element 1 of each totals array.
        if (roaming && periodType == 0) {
            chartTypeButton1.setVisibility(View.GONE);
            chartTypeButton2.setVisibility(View.GONE);

            View periodView = findViewById(ResourceIds.usage_period);

            periodView.findViewById(ResourceIds.period_stats_current_value_2).setVisibility(View.GONE);
            periodView.findViewById(ResourceIds.period_stats_current_value_2_value).setVisibility(View.GONE);
            periodView.findViewById(ResourceIds.period_stats_last_value_2).setVisibility(View.GONE);
            periodView.findViewById(ResourceIds.period_stats_last_value_2_value).setVisibility(View.GONE);

            View todayView = findViewById(ResourceIds.usage_day);

            todayView.findViewById(ResourceIds.period_stats_current_value_2).setVisibility(View.GONE);
            todayView.findViewById(ResourceIds.period_stats_current_value_2_value).setVisibility(View.GONE);
            todayView.findViewById(ResourceIds.period_stats_last_value_2).setVisibility(View.GONE);
            todayView.findViewById(ResourceIds.period_stats_last_value_2_value).setVisibility(View.GONE);
        }
    }
}
