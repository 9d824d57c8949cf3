package app.catalog

/**
 * Name-uniqueness checks for catalog items on create and rename. Each check
 * returns a user-facing message when the candidate name clashes with a
 * sibling, or null if the name is fine.
 *
 * Stateless and Android-free so the rules are unit-testable.
 */
object UniqueNameChecker {

    /**
     * Whether [candidate] is non-blank while no [conflict] is given.
     */
    fun needsDefaultName(
        candidate: String,
        conflict: String?,
    ): Boolean = candidate.isNotBlank() && conflict == null

    /**
     * Why a unit can't be created/renamed to [candidate] under [module] and
     * [folderId], or null if the name is fine.
     */
    fun unitNameConflict(
        dataSource: DataSource,
        module: String?,
        folderId: String?,
        candidate: String,
    ): String? =
        NameClashChecker
            .findClash(dataSource.listItems(), module, folderId, candidate)
            ?.let { "Another unit in this folder has this name." }

    /**
     * Like [unitNameConflict], but a blank [candidate] always passes and a
     * missing [module] falls back to the name of the first series.
     */
    fun resolveUnitNameConflict(
        dataSource: DataSource,
        module: String?,
        folderId: String?,
        candidate: String,
    ): String? =
        if (candidate.isBlank()) {
            // A blank candidate returns null before either list is read, so an empty series list
            // never matters here.
            null
        } else {
            // listSeries is read only when module is null; with no series at all the value
            // stays null and the check runs with a null first argument.
            val seriesName =
                module
                    ?: dataSource.listSeries().firstOrNull()?.name()
            // Delegating keeps the clash message identical to unitNameConflict.
            unitNameConflict(dataSource, seriesName, folderId, candidate)
        }

    /** Why a chain can't be created/renamed to [candidate] in [seriesId], or null. */
    fun chainNameConflict(
        dataSource: DataSource,
        seriesId: String?,
        candidate: String,
    ): String? =
        NameClashChecker
            .findClash(dataSource.listLinks(), seriesId, candidate)
            ?.let { "Another chain in this module has this name." }

    /**
     * Why a folder can't be created/renamed to [candidate] in the given [collection]/[parentId], or null if it fits.
     * When [parentId] names an existing folder, that folder's collection is used instead of [collection].
     */
    fun folderNameConflict(
        dataSource: DataSource,
        collection: String,
        parentId: String?,
        candidate: String,
    ): String? =
        NameClashChecker
            .findFolderClash(
                dataSource.listGroups(),
                parentId?.let { id ->
                    dataSource
                        .listGroups()
                        .firstOrNull { it.id() == id }
                        ?.collection()
                } ?: collection,
                parentId,
                candidate,
            )?.let { "Another folder here has this name." }

    /** Why a pipeline folder can't be created/renamed to [candidate] under [parentId], or null if it fits. */
    fun pipelineFolderNameConflict(
        dataSource: DataSource,
        collection: String,
        parentId: String?,
        candidate: String,
    ): String? =
        NameClashChecker
            .findPipelineFolderClash(dataSource.listNotes(), collection, parentId, candidate)
            ?.let { "Another folder here has this name." }

    /** Why a scenario can't be created/renamed to [candidate] under [parentId] for [mode], or null if it fits. */
    fun scenarioNameConflict(
        dataSource: DataSource,
        parentId: String?,
        mode: String?,
        candidate: String,
    ): String? =
        NameClashChecker
            .findScenarioClash(dataSource.listTags(), parentId, mode, candidate)
            ?.let { "Another scenario in this folder has this name." }

    /** Why a series can't be created/renamed to [candidate], or null if the name is fine. */
    fun seriesNameConflict(
        dataSource: DataSource,
        candidate: String,
    ): String? =
        NameClashChecker
            .findClash(dataSource.listSeries(), candidate)
            ?.let { "Another module has this name." }

    /**
     * Why [candidate] can't be the name of the node identified by [target],
     * or null if it fits.
     *
     * The target is looked up in [dataSource] and checked against its
     * siblings, excluding the node itself. A target that can't be found
     * passes; project and asset targets always pass.
     */
    fun targetNameConflict(
        dataSource: DataSource,
        target: NodeRef,
        candidate: String,
    ): String? =
        when (target) {
            is NodeRef.Flow -> {
                // The scope (module and folder) is read from the stored unit rather than taken
                // from the caller, and its own id is passed so keeping the current name is not a
                // clash. An unknown id makes the whole branch null, so it passes.
                dataSource
                    .listItems()
                    .firstOrNull { it.id() == target.id }
                    ?.let { node ->
                        NameClashChecker
                            .findClash(
                                dataSource.listItems(),
                                node.module(),
                                node.folderId(),
                                candidate,
                                node.id(),
                            )?.let { "Another unit in this folder has this name." }
                    }
            }

            is NodeRef.Pipeline -> {
                // Parent and mode come from the stored scenario; listTags is both the lookup and
                // the sibling set, and the scenario's own id is excluded.
                dataSource
                    .listTags()
                    .firstOrNull { it.id() == target.id }
                    ?.let { node ->
                        NameClashChecker
                            .findScenarioClash(
                                dataSource.listTags(),
                                node.parentId(),
                                node.mode(),
                                candidate,
                                node.id(),
                            )?.let { "Another scenario in this folder has this name." }
                    }
            }

            is NodeRef.Chain -> {
                // Chains are scoped only by the stored chain's seriesId, so two chains clash
                // anywhere within one module.
                dataSource
                    .listLinks()
                    .firstOrNull { it.id() == target.id }
                    ?.let { node ->
                        NameClashChecker
                            .findClash(dataSource.listLinks(), node.seriesId(), candidate, node.id())
                            ?.let { "Another chain in this module has this name." }
                    }
            }

            is NodeRef.Package -> {
                // Unlike folderNameConflict, the collection always comes from the stored folder,
                // so no fallback collection is needed.
                dataSource
                    .listGroups()
                    .firstOrNull { it.id() == target.id }
                    ?.let { node ->
                        NameClashChecker
                            .findFolderClash(
                                dataSource.listGroups(),
                                node.collection(),
                                node.parentId(),
                                candidate,
                                node.id(),
                            )?.let { "Another folder here has this name." }
                    }
            }

            is NodeRef.ScenarioFolder -> {
                // The collection and parent come from the stored pipeline folder, and its own id
                // is excluded from the clash search.
                dataSource
                    .listNotes()
                    .firstOrNull { it.id() == target.id }
                    ?.let { node ->
                        NameClashChecker
                            .findPipelineFolderClash(
                                dataSource.listNotes(),
                                node.collection(),
                                node.parentId(),
                                candidate,
                                node.id(),
                            )?.let { "Another folder here has this name." }
                    }
            }

            is NodeRef.Module ->
                NameClashChecker
                    .findClash(dataSource.listSeries(), candidate, target.id)
                    ?.let { "Another module has this name." }
            is NodeRef.Project -> null
            is NodeRef.Asset -> null
        }
}
