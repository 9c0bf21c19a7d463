package com.dorrero.supervisor.ui.screens.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

/**
 * Holds singleton instances of Composable lambdas,
 * enabling shared references for memoization purposes.
 * This specific object encompasses the singleton lambda
 * instances associated with [HomeScreen].
 */
internal object `ComposableSingletons$HomeScreenKt` {
  /**
   * Each field wraps one content block under a fixed integer key that Compose uses to identify its
   * group. Keys must stay unique within this object and unchanged, or state held by a group is not
   * matched across recompositions. The false flag leaves the block untracked, which fits because
   * none of these blocks captures outside values.
   */
  internal var lambda_1: Function2<Composer, Int, Unit> = composableLambdaInstance(1659048634, false,
      @Composable {
    Text(
      text = "\u00a9 2026 - Acme Studio",
      color = AppColor.DarkRed,
      modifier = Modifier,
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * composableLambdaInstance returns a lambda type that covers several arities, so the cast pins
   * it to the (Composer, Int) form; the Int carries the change flags passed by the caller.
   */
  internal var lambda_2: Function2<Composer, Int, Unit> = composableLambdaInstance(-2002903759, false,
      @Composable {
    Text(
      text = "Automation",
      color = MaterialTheme.colorScheme.primary,
      style = MaterialTheme.typography.labelLarge,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(157220087, false,
      @Composable {
    PixelArtIcon(
      icon = PixelArt.Gear,
      modifier = Modifier,
      tint = MaterialTheme.colorScheme.primary,
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * lambda_3, lambda_4 and lambda_13 have identical bodies but separate instances and keys, so
   * each call site keeps its own group; merging them would change those keys.
   */
  internal var lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-2014581198, false,
      @Composable {
    PixelArtIcon(
      icon = PixelArt.Gear,
      modifier = Modifier,
      tint = MaterialTheme.colorScheme.primary,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(804622747, false,
      @Composable {
    Text(
      text = "Service Unavailable",
      color = MaterialTheme.colorScheme.error,
      style = MaterialTheme.typography.headlineSmall,
      fontWeight = FontWeight.Medium,
      textAlign = TextAlign.Center,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(551551776, false,
      @Composable {
    Text(
      text = "Retry",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(1897305983, false,
      @Composable {
    Text(
      text = "Automation",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(-1051907106, false,
      @Composable {
    PixelArtIcon(
      icon = PixelArt.Automation,
      modifier = Modifier,
      tint = MaterialTheme.colorScheme.primary,
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * Same body as lambda_6, kept as its own instance for the same reason.
   */
  internal var lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(293847101, false,
      @Composable {
    Text(
      text = "Retry",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(888049190, false,
      @Composable {
    Text(
      text = "AI provider not configured",
      color = AppColor.Gold,
      modifier = Modifier,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(-763077048, false,
      @Composable {
    Text(
      text = "Go to Settings",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(2116414854, false,
      @Composable {
    Text(
      text = "Settings",
      color = MaterialTheme.colorScheme.secondary,
      style = MaterialTheme.typography.labelLarge,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(-1078486839, false,
      @Composable {
    PixelArtIcon(
      icon = PixelArt.Gear,
      modifier = Modifier,
      tint = MaterialTheme.colorScheme.primary,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(-2137042866, false,
      @Composable {
    Text(
      text = "\u2205  No summaries stored yet.",
      color = AppColor.Dim,
      modifier = Modifier,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_15: Function2<Composer, Int, Unit> = composableLambdaInstance(-1535953199, false,
      @Composable {
    Text(
      text = "Cancel",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * The quoted label must match the text in lambda_22, or this hint names a button that does not
   * exist.
   */
  internal var lambda_16: Function2<Composer, Int, Unit> = composableLambdaInstance(-970532277, false,
      @Composable {
    Text(
      text = "\u2192  Tap 'Run Now' to launch the agent.",
      color = AppColor.Dim,
      modifier = Modifier,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_17: Function2<Composer, Int, Unit> = composableLambdaInstance(-1044804146, false,
      @Composable {
    Text(
      text = "Copy",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_18: Function2<Composer, Int, Unit> = composableLambdaInstance(-703365630, false,
      @Composable {
    Text(
      text = "Share",
      fontWeight = FontWeight.SemiBold,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_19: Function2<Composer, Int, Unit> = composableLambdaInstance(935812293, false,
      @Composable {
    Text(
      text = "\u26a0  No provider has an API key configured.",
      color = AppColor.Gold,
      modifier = Modifier,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_20: Function2<Composer, Int, Unit> = composableLambdaInstance(-753197452, false,
      @Composable {
    PixelArtIcon(
      icon = PixelArt.Lock,
      modifier = Modifier,
      tint = MaterialTheme.colorScheme.error,
    )
  }) as Function2<Composer, Int, Unit>

  internal var lambda_21: Function2<Composer, Int, Unit> = composableLambdaInstance(885980471, false,
      @Composable {
    Text(
      text = "Open Settings to provide one.",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
      textAlign = TextAlign.Center,
    )
  }) as Function2<Composer, Int, Unit>

  /**
   * Unlike the others, this block takes a RowScope receiver, so it only fits a slot typed as
   * RowScope content; the receiver itself is ignored.
   */
  internal var lambda_22: Function3<RowScope, Composer, Int, Unit> =
      composableLambdaInstance(-1235799986, false,
      @Composable { _: RowScope ->
    Text(
      text = "Run Now",
      fontWeight = FontWeight.Bold,
    )
  }) as Function3<RowScope, Composer, Int, Unit>
}
