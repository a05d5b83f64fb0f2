package app.sdk.core.domain.db.table

import app.monitor.sdk.domain.secret.entity.EntityDescriptor

/** A table of the SDK database, as the trigger store names it. */
interface TableDefinition<T> : EntityDescriptor<T>
