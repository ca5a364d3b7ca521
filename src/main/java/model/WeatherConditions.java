package model;

/**
 * The weather at the position. The app reaches no weather source, so none is ever reported.
 */
public class WeatherConditions {
}
