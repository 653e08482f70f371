package maplayers

/** The surface pressure layer: shown as any other layer, with no legend (MapLayerType.hasLegend). */
class PressureMapLayerFragment : DefaultMapLayerFragment()
