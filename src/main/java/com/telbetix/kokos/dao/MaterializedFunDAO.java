package com.telbetix.kokos.dao;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.Sorts;
import com.telbetix.kokos.model.MaterializedFunJob;
import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The materialized fun jobs, one document per job key in the "materializedFunJobs" collection.
 */
public class MaterializedFunDAO {

    public static final String COLLECTION = "materializedFunJobs";

    private final MaterializedFunRowBatchDAO rowBatchDAO = new MaterializedFunRowBatchDAO();

    private MongoCollection<MaterializedFunJob> jobs() {
        return MongoDatabaseProvider.getDatabase().getCollection(COLLECTION, MaterializedFunJob.class);
    }

    /**
     * Throws when the store does not answer.
     */
    public void probe() {
        MongoDatabaseProvider.ping();
    }

    /**
     * The jobs of a user in an app, the latest run first.
     */
    public List<MaterializedFunJob> findMaterializedFunJobByUserAndApp(String user, String app) {
        return jobs().find(Filters.and(Filters.eq("user", user), Filters.eq("app", app)))
                .sort(Sorts.descending("lastExecution")).into(new ArrayList<>());
    }

    /**
     * The job of the key, or null.
     */
    public MaterializedFunJob findMaterializedFunJob(String jobKey) {
        return jobs().find(Filters.eq("jobKey", jobKey)).first();
    }

    /**
     * Deletes the job and the row batches of its result.
     */
    public void deleteMaterializedFunJob(MaterializedFunJob job) {
        jobs().deleteOne(Filters.eq("jobKey", job.getJobKey()));
        rowBatchDAO.deleteBatchesByJobKey(job.getJobKey());
    }

    public void saveNewMaterializedFunJob(MaterializedFunJob job) {
        jobs().replaceOne(Filters.eq("jobKey", job.getJobKey()), job, new ReplaceOptions().upsert(true));
    }

    /**
     * Replaces the job's record, or writes it again when it was deleted meanwhile.
     */
    public void updateMaterializedFunJob(ExecutionContext context, MaterializedFunJob job) {
        saveNewMaterializedFunJob(job);
    }
}
