/*
 * Holds stateless rules over catalog lists: merging derived items while keeping only
 * project-declared tags, testing whether a chain holds a node, and finding a same-named sibling
 * within one scope. Every function reads only its arguments. The clash finders all go through one
 * private helper and differ only in which accessors they pass for the id, the name and the scope
 * test.
 */
package app.catalog

object CatalogMerger {
    /** Pipelines and chains, then suites, each keeping only the tags the project declares. */
    fun merge(
        projectTags: List<ProjectFile>,
        pipelinesThenChains: List<DerivedItem>,
        suites: List<DerivedItem>,
    ): List<DerivedItem> {
        // Held as a set so each tag lookup is constant time. Duplicate project tag names collapse
        // to one.
        val declared = projectTags.mapTo(HashSet()) { it.name }
        // Concatenation keeps input order and never drops an item: with project tags ["slow"], an
        // item tagged ["slow", "draft"] becomes ["slow"], and an item with no declared tag stays
        // with an empty list.
        return (pipelinesThenChains + suites).map { item -> item.copy(tags = item.tags.filter { it in declared }) }
    }
}

object LinkTable {
    /** Whether the first chain keyed [chain] has [child] among its nodes. */
    fun containsLink(chains: List<Chain>, chain: String, child: String): Boolean =
        chains.firstOrNull { it.key == chain }?.nodes?.contains(child) == true
}

/**
 * Finds the sibling in one scope, other than `excludeId`, whose name equals the trimmed
 * candidate (the name that is created), or null.
 */
object NameClashChecker {
    /**
     * Both module and folder must be equal, null included: a unit with no folder is only a sibling
     * of other units with no folder in the same module.
     */
    fun findClash(items: List<Item>, module: String?, folderId: String?, candidate: String, excludeId: String? = null): Item? =
        items.sibling(candidate, excludeId, Item::id, Item::name) { it.module() == module && it.folderId() == folderId }

    fun findClash(chains: List<Chain>, seriesId: String?, candidate: String, excludeId: String? = null): Chain? =
        chains.sibling(candidate, excludeId, Chain::id, Chain::name) { it.seriesId() == seriesId }

    /**
     * Modules have no scope, so every module is a sibling, and the check compares the label
     * returned by name().
     */
    fun findClash(modules: List<Module>, candidate: String, excludeId: String? = null): Module? =
        modules.sibling(candidate, excludeId, Module::id, Module::name) { true }

    fun findFolderClash(entries: List<Entry>, collection: String, parentId: String?, candidate: String, excludeId: String? = null): Entry? =
        entries.sibling(candidate, excludeId, Entry::id, Entry::name) { it.collection() == collection && it.parentId() == parentId }

    fun findPipelineFolderClash(notes: List<Note>, collection: String?, parentId: String?, candidate: String, excludeId: String? = null): Note? =
        notes.sibling(candidate, excludeId, Note::id, Note::name) { it.collection() == collection && it.parentId() == parentId }

    /**
     * Link has no name field, so the key serves as both the id and the name. Excluding a
     * scenario's own key therefore never reports it against itself.
     */
    fun findScenarioClash(links: List<Link>, parentId: String?, mode: String?, candidate: String, excludeId: String? = null): Link? =
        links.sibling(candidate, excludeId, Link::id, Link::id) { it.parentId() == parentId && it.mode() == mode }

    /**
     * Returns the first match in list order. The candidate is trimmed but stored names are not: "
     * login " matches "login", while a stored " login" matches nothing. A null excludeId excludes
     * nothing, because ids are non-null strings.
     */
    private inline fun <T> List<T>.sibling(
        candidate: String,
        excludeId: String?,
        id: (T) -> String,
        name: (T) -> String?,
        inScope: (T) -> Boolean,
    ): T? = firstOrNull { inScope(it) && id(it) != excludeId && name(it) == candidate.trim() }
}
