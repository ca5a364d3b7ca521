package listeners;

import model.WeatherConditions;

/**
 * The weather at the position.
 */
public interface WeatherListener {
    void onWeatherConditionsChanged(WeatherConditions weatherConditions);
}
