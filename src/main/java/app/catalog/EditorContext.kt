package app.catalog

import androidx.compose.runtime.Immutable

// What the editor surfaces read: the param profiles, the active one, and the translations.
@Immutable
data class EditorContext(
    val paramProfiles: List<ParamProfile> = emptyList(),
    val activeParamProfile: ParamProfile? = null,
    val translations: TranslationEntry? = null,
)
