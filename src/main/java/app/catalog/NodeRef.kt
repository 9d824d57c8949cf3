package app.catalog

// One level of the project hierarchy. [current] is the label for that level.
sealed class NodeRef {
    abstract val current: String

    /**
     * Equality compares both id and label, so the same id under another label is a different ref.
     */
    data class Project(val id: String, override val current: String) : NodeRef()

    data class ScenarioFolder(val id: String, override val current: String) : NodeRef()

    data class Module(val id: String, override val current: String) : NodeRef()

    data class Package(val id: String, override val current: String) : NodeRef()
    data class Chain(val id: String, override val current: String) : NodeRef()
    data class Pipeline(val id: String, override val current: String) : NodeRef()
    data class Flow(val id: String, override val current: String) : NodeRef()

    // An asset of a module; [current] is the last segment of [path].
    data class Asset(val moduleId: String, val path: String) : NodeRef() {
        /**
         * A path without '/' yields the whole path, and a trailing '/' yields an empty label.
         */
        override val current: String get() = path.substringAfterLast('/')
    }
}
