/*
 * Runs suspend blocks inside transactions on the database's connection and prepares statements for
 * them. transaction begins a transaction in the requested mode and hands the block a scope that
 * forwards back to this runner. Success is marked only when the block returns, and the mode is
 * recorded for the outermost transaction alone.
 */
package unnamed

internal class SqlTransactionRunner(private val database: DriverDatabase) : TransactionRunner, DatabaseOwner {
    private var mode: TransactionRunner.Mode? = null

    override fun getDatabase(): Database {
        return this.database
    }

    override suspend fun isInTransaction(): Boolean {
        return this.database.connection().inTransaction()
    }

    override suspend fun <T> transaction(mode: TransactionRunner.Mode, block: suspend (ConnectionScope) -> T): T {
        return executeTransaction(mode, block)
    }

    override suspend fun <T> withConnection(sql: String, block: (DriverStatement) -> T): T {
        // use closes the prepared statement whether block returns or throws.
        return this.database.prepare(sql).use { block(it) }
    }

    private inner class SqlTransactionScope : ConnectionScope, DatabaseOwner {
        override fun getDatabase(): Database {
            return this@SqlTransactionRunner.getDatabase()
        }

        override suspend fun <T> withConnection(sql: String, block: (DriverStatement) -> T): T {
            return this@SqlTransactionRunner.withConnection(sql, block)
        }
    }

    private suspend fun <T> executeTransaction(mode: TransactionRunner.Mode, block: suspend (ConnectionScope) -> T): T {
        val connection = this.database.connection()
        // Only the outermost call records mode; nested calls still begin their own transaction but
        // leave the recorded mode alone.
        if (!connection.inTransaction()) {
            this.mode = mode
        }
        when (mode) {
            TransactionRunner.Mode.DEFERRED -> connection.beginDeferred()
            TransactionRunner.Mode.IMMEDIATE -> connection.beginImmediate()
            TransactionRunner.Mode.EXCLUSIVE -> connection.beginExclusive()
        }
        try {
            val result = block(SqlTransactionScope())
            connection.markSuccessful()
            return result
        } finally {
            connection.endTransaction()
            if (!connection.inTransaction()) {
                this.mode = null
            }
        }
    }
}
