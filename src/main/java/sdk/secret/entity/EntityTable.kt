package sdk.secret.entity

import app.monitor.sdk.domain.secret.entity.EntityDescriptor

/** A table of the SDK database, as the data sources name it. */
interface EntityTable<T> : EntityDescriptor<T>
