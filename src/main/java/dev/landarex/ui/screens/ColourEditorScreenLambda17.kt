/*
 * Serves four unrelated screen callbacks from one Function1 class, chosen by classId: updating the
 * preview view, selecting an onboarding step, selecting a theme and selecting a scale. The
 * constructors store the captured values in untyped fields. invoke casts those fields back to the
 * types the chosen branch needs. The values given at construction must therefore match the types
 * and slots of their branch, or a cast fails only when the callback runs.
 */
package dev.landarex.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import dev.landarex.cluster.DashboardPreviewView
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.ModeLook
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.core.cluster.ThemeInfo
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.TripsViewModel

import kotlin.jvm.functions.Function1

public class ColourEditorScreenLambda17 : Function1<Any?, Any?> {
  private val classId: Int
  private val first: Any?
  private val second: Any?
  private val fourth: Any?
  private val state: State<*>

  /**
   * Fixed to the scale branch (3); kind goes into the fourth slot, not the second.
   */
  public constructor(
    model: FeaturesViewModel,
    scales: DashboardScales,
    kind: ScaleKind,
    state: MutableState<*>,
  ) {
    classId = 3
    first = model
    second = scales
    fourth = kind
    this.state = state
  }

  /**
   * The parameter order puts state third and the fourth-slot value after it, with classId last.
   */
  public constructor(
    first: Any?,
    second: Any?,
    state: State<*>,
    fourth: MutableState<*>,
    classId: Int,
  ) {
    this.classId = classId
    this.first = first
    this.second = second
    this.state = state
    this.fourth = fourth
  }

  /**
   * Every classId other than 0, 1 or 2 falls through to the scale branch.
   */
  public override fun invoke(p1: Any?): Any? = when (classId) {
    0 -> updatePreviewView(first as DriveLook, second as DashboardSettings, state as MutableState<*>,
        fourth as MutableState<*>, p1 as DashboardPreviewView)
    // This branch passes state as a read-only State, and fourth must be a MutableIntState.
    1 -> onboardingStepSelected(first as Context, second as TripsViewModel, state,
        fourth as MutableIntState, p1 as OnboardingStep)
    2 -> themeSelected(first as FeaturesViewModel, second as ModeLook, state as MutableState<*>,
        fourth as MutableState<*>, p1 as ThemeInfo)
    else -> scaleSelected(first as FeaturesViewModel, second as DashboardScales, fourth as ScaleKind,
        state as MutableState<*>, p1 as Int)
  }
}
