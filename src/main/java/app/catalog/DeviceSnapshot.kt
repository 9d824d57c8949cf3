/*
 * Immutable view of connected devices, tool problems, refresh flag, selection and config profiles;
 * the defaults give an empty state, though wsConnected starts true.
 */
package app.catalog

import androidx.compose.runtime.Immutable
import ge.devtool.app.model.ConnectedDevice

@Immutable
data class DeviceSnapshot(
    val devices: List<ConnectedDevice> = emptyList(),
    val deviceToolProblems: Set<ToolProblem> = emptySet(),
    val devicesRefreshing: Boolean = false,
    val selectedDevice: ConnectedDevice? = null,
    val deviceConfigProfiles: List<ConfigProfile> = emptyList(),
    val wsConnected: Boolean = true,
)
