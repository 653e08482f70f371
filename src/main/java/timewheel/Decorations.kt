package timewheel

import androidx.recyclerview.widget.RecyclerView

/** Spacing between the thumb wheel's steps (the wheel takes it; the map adds none). */
class SpacingDecoration : RecyclerView.ItemDecoration()

/** Layout of the thumb wheel's steps (the wheel takes it; the map adds none). */
class LayoutDecoration : RecyclerView.ItemDecoration()
