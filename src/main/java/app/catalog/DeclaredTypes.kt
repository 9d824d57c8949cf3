/*
 * Declares fourteen empty classes with no state or behaviour, so their values carry nothing but
 * their type.
 */
package app.catalog

// Types the catalog's files declare and pass on but never read.

class ToolProblem

class ConfigProfile

class ParamProfile

class TranslationEntry

class RunTarget

class CaseCoverage

class WatchKind

class SlotConfig

class TransferState

class PipelineCase

class SummaryInput

class MutationRun

class RunHistoryEntry

class RunHistoryDashboard
