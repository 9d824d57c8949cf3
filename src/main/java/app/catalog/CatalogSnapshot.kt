package app.catalog

import androidx.compose.runtime.Immutable

/**
 * An immutable catalog snapshot.
 *
 * Lookup indices and derived items are built lazily on first use.
 */
@Immutable
data class CatalogSnapshot(
    private val flows: List<Item> = emptyList(),
    private val packages: List<Entry> = emptyList(),
    private val pipelines: List<Link> = emptyList(),
    private val pipelineFolders: List<Note> = emptyList(),
    private val chains: List<Chain> = emptyList(),
    private val modules: List<Module> = emptyList(),
    val projectTags: List<ProjectFile> = emptyList(),
    val suites: List<Suite> = emptyList(),
) : DataSource {
    /**
     * Built on the first indexed lookup and reused afterwards, so later find and list-of calls
     * cost a map lookup rather than a scan.
     */
    private val index by lazy {
        ItemIndex(flows, packages, pipelines, pipelineFolders, chains)
    }

    /**
     * Declared in the class body, so it takes no part in the data class's equals, hashCode or
     * copy; a copy() builds its own value on first access.
     */
    val derivedItems: List<DerivedItem> by lazy {
        // Pipelines come before chains in the list handed to the merger.
        CatalogMerger.merge(
            projectTags,
            pipelines.map { it.derived() } + chains.map { it.derived() },
            suites.map { it.derived() },
        )
    }

    /**
     * The list accessors return the constructor lists directly and never build the index.
     */
    override fun listItems(): List<Item> = flows

    override fun listGroups(): List<Entry> = packages

    override fun listTags(): List<Link> = pipelines

    override fun listNotes(): List<Note> = pipelineFolders

    override fun listLinks(): List<Chain> = chains

    override fun listSeries(): List<Module> = modules

    override fun findItem(itemId: String): Item? = index.itemsByKey[itemId]

    override fun findTag(linkId: String): Link? = index.linksByKey[linkId]

    override fun findLink(chainId: String): Chain? = index.chainsByKey[chainId]

    /** @return the folder holding the item [itemId], or null */
    fun findFolder(itemId: String): Entry? {
        // An unknown item, or one with no folder id, gives null without touching the folder index.
        val folderId = findItem(itemId)?.folderId()
        return folderId?.let { index.entriesByKey[it] }
    }

    /**
     * @return the immediate sub-folders of [parentId]
     */
    fun listFoldersOf(parentId: String): List<Entry> = index.entriesByParent[parentId] ?: emptyList()

    /** @return the units directly inside [entryId] */
    fun listUnitsOf(entryId: String): List<Item> = index.itemsByGroup[entryId] ?: emptyList()

    /** @return the rank of [folderId], or 0 */
    fun getRankOf(folderId: String): Int = index.childKeysByParent[folderId] ?: 0

    /** @return the depth of [folderId], or 0 */
    fun getDepthOf(folderId: String): Int = index.itemCountsByName[folderId] ?: 0

    /** @return the folders directly inside [entryId] */
    fun listFolderChildren(entryId: String): List<Entry> = index.rootEntriesByName[entryId] ?: emptyList()

    /** @return the units directly inside [entryId] */
    fun listUnitChildren(entryId: String): List<Item> = index.ungroupedItemsByName[entryId] ?: emptyList()

    /** @return the scenarios owned by [programId] */
    fun listScenariosOf(programId: String): List<Link> = index.linksByOwner[programId] ?: emptyList()

    /** @return the scenarios directly inside [entryId] */
    fun listScenariosIn(entryId: String): List<Link> = index.refsWithoutTarget[entryId] ?: emptyList()

    /** @return the pipeline-folders owned by [programId] */
    fun listPipelineFoldersOf(programId: String): List<Note> = index.rootRefsByName[programId] ?: emptyList()

    /** @return the pipeline-folders directly inside [entryId] */
    fun listPipelineFoldersIn(entryId: String): List<Note> = index.refsByOwner[entryId] ?: emptyList()

    /** @return the scenarios that placed [chainId] */
    fun listScenariosFor(chainId: String): List<Link> = index.linksByTarget[chainId] ?: emptyList()

    /**
     * The sequence counter recorded for [parentId], or 0.
     */
    fun getSequenceOf(parentId: String): Int = index.refKeysByName[parentId] ?: 0

    /** @return the chains owned by [programId] */
    fun listChainsOf(programId: String): List<Chain> = index.chainsByOwner[programId] ?: emptyList()

    /** @return whether [chain] already places [child] */
    fun containsChainLink(
        chain: String,
        child: String,
    ): Boolean = LinkTable.containsLink(listLinks(), chain, child)
}
