package ru.obterel.android.feature.launch

import ru.obterel.android.ScreenFragment

/** The start screen. */
class LaunchFragment : ScreenFragment()
