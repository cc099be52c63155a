/*
 * The database, connection, statement and transaction types that SqlTransactionRunner builds on.
 */
package unnamed

/** A database. */
interface Database

/** Something that belongs to a database. */
interface DatabaseOwner {
    fun getDatabase(): Database
}

/** A database reached through a driver: it hands out its connection and prepares statements. */
interface DriverDatabase : Database {
    fun connection(): DriverConnection

    fun prepare(sql: String): DriverStatement
}

/** A driver connection that begins, marks and ends transactions, which may nest. */
interface DriverConnection {
    fun inTransaction(): Boolean

    fun beginDeferred()

    fun beginImmediate()

    fun beginExclusive()

    fun markSuccessful()

    fun endTransaction()
}

/** A prepared statement; close releases it. */
interface DriverStatement : AutoCloseable

/** Runs a block with a statement prepared from sql. */
interface ConnectionScope {
    suspend fun <T> withConnection(sql: String, block: (DriverStatement) -> T): T
}

/** Runs blocks inside transactions of a chosen mode. */
interface TransactionRunner : ConnectionScope {
    enum class Mode { DEFERRED, IMMEDIATE, EXCLUSIVE }

    suspend fun isInTransaction(): Boolean

    suspend fun <T> transaction(mode: Mode, block: suspend (ConnectionScope) -> T): T
}
