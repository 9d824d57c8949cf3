package app.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

/**
 * Remembers the current time in milliseconds, refreshed once per second while active.
 */
@Composable
fun rememberElapsedMillis(active: Boolean, startedAtMillis: Any? = null): Long {
  var tickMillis by remember(startedAtMillis) { mutableLongStateOf(System.currentTimeMillis()) }

  // Changing active or startedAtMillis cancels and restarts this loop; active is fixed inside it,
  // so the loop ends only through such a restart.
  LaunchedEffect(active, startedAtMillis) {
    while (active) {
      tickMillis = System.currentTimeMillis()
      delay(1_000)
    }
  }

  return tickMillis
}

/**
 * Milliseconds elapsed since the start while active; otherwise the duration from start to end.
 */
@Composable
fun countdownMillis(active: Boolean, startedAtMillis: Long, endAtMillis: Long): Long {
  val nowMillis = rememberElapsedMillis(active, startedAtMillis)

  return when {
    // A start of zero or less yields 0, whatever active is.
    startedAtMillis <= 0L -> 0L
    active -> (nowMillis - startedAtMillis).coerceAtLeast(0L)
    endAtMillis > startedAtMillis -> endAtMillis - startedAtMillis
    else -> 0L
  }
}
