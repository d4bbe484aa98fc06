package service.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service, a server that can't be had here. It keeps each report it is
 * sent, in order: the event's name under "event", then its fields.
 */
public final class AnalyticsService {

    private static final AnalyticsService INSTANCE = new AnalyticsService();

    private final List<Map<String, Object>> reports = new ArrayList<>();

    private AnalyticsService() {
    }

    public static AnalyticsService getInstance() {
        return INSTANCE;
    }

    public synchronized void send(String event, Map<String, Object> fields) {
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("event", event);
        report.putAll(fields);
        reports.add(report);
    }

    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }
}
