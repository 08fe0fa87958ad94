package indicator

/**
 * The parameters that IndicatorConfig holds; nothing in the app reads their fields.
 */
class IndicatorParams
