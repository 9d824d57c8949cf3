package ge.devtool.app.model

// A device the conductor can run on; the catalog only passes it on.
class ConnectedDevice
