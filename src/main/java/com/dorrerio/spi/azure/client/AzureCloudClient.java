/*
 * Builds and caches Azure SDK access for one data source: a client-secret credential from its
 * tenant, client ID and secret, one resource manager per subscription, and per-service clients
 * taken from that manager. Every cache is a concurrent map filled lazily by computeIfAbsent, so
 * the first call for a subscription builds the chain credential, then manager, then service
 * client, and later calls reuse it. The authentication method replaces the data source and flushes
 * every cache. It then checks the credential by requesting a management token and reports the
 * outcome as a ConnectionStatus with HTTP-style codes.
 */
package com.dorrerio.spi.azure.client;

import com.azure.core.credential.AccessToken;
import com.azure.core.credential.TokenRequestContext;
import com.azure.core.management.AzureEnvironment;
import com.azure.core.management.profile.AzureProfile;
import com.azure.identity.ClientSecretCredential;
import com.azure.identity.ClientSecretCredentialBuilder;
import com.azure.resourcemanager.AzureResourceManager;
import com.azure.resourcemanager.compute.models.Disks;
import com.azure.resourcemanager.compute.models.Snapshots;
import com.azure.resourcemanager.compute.models.VirtualMachines;
import com.azure.resourcemanager.containerservice.models.KubernetesClusters;
import com.azure.resourcemanager.network.models.PublicIpAddresses;
import com.azure.resourcemanager.storage.models.BlobContainers;
import com.azure.resourcemanager.storage.models.StorageAccounts;
import com.dorrerio.DataSource;
import com.dorrerio.azure.model.AzureDataSource;
import com.dorrerio.common.constant.OperationType;
import com.dorrerio.spi.dto.ConnectionStatus;
import com.dorrerio.spi.dto.DataSourceOpResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply the data source; every cache is per instance, so two instances never share
 * credentials or clients.
 */
public abstract class AzureCloudClient {
	private static Logger logger = LogManager.getLogger(AzureCloudClient.class);
	/**
	 * Replaced by CREATE and UPDATE in authentication; credentials read it only when they are
	 * built, so new values take effect only after the caches are cleared.
	 */
	private AzureDataSource azureDataSource;
	//Key: region, Value: client cridentials for the corresponding region.
    Map<String, ClientSecretCredential> clientSecretCredentialMap = new ConcurrentHashMap<>();
    /**
     * Keyed by subscription ID; each manager holds whatever credential was in the "global" entry
     * when it was built and keeps it until this map is cleared.
     */
    private final Map<String, AzureResourceManager> azureClientCache = new ConcurrentHashMap<>();
    /**
     * Like the caches below it, this one is keyed by subscription ID, and each value comes from
     * the cached manager for that subscription; only clearAllClients empties them.
     */
    private final Map<String, VirtualMachines> vmClientCache = new ConcurrentHashMap<>();
    private final Map<String, Disks> diskClientCache = new ConcurrentHashMap<>();
    private final Map<String, Snapshots> snapshotClientCache = new ConcurrentHashMap<>();
    private final Map<String, PublicIpAddresses> publicIPClientCache = new ConcurrentHashMap<>();
    private final Map<String, StorageAccounts> storageAccountClientCache = new ConcurrentHashMap<>();
    private final Map<String, BlobContainers> blobContainersClientMap = new ConcurrentHashMap<>();
    private final Map<String, KubernetesClusters> aksClientCache = new ConcurrentHashMap<>();
    
    
    /**
     * Protected, so only subclasses create instances; authentication may swap the data source
     * later.
     */
    protected AzureCloudClient(AzureDataSource azureDataSource) {
        this.azureDataSource = azureDataSource;
    }
    
    public AzureDataSource getAzureDataSource() {
        return azureDataSource;
    }
    
    public ClientSecretCredential getClientSecretCredential() {
        // The "global" key must match the one createMissingCredential removes after a null
        // token. getAzureClient also always authenticates with this entry.
        return getClientSecretCredential("global");
    }
    
    /**
     * computeIfAbsent builds at most one credential per key, even with concurrent callers, and a
     * null region throws NullPointerException from the map. The region only selects the map entry:
     * each credential is built from the same tenant, client ID and secret.
     */
    public ClientSecretCredential getClientSecretCredential(String region) {
        return clientSecretCredentialMap.computeIfAbsent(region, k -> createClientSecretCredential(region));
    }
    
    /**
     * Returns the live map, so callers that add or remove entries change what later lookups
     * return.
     */
    public Map<String, ClientSecretCredential> getClientSecretCredentialMap() {
        return clientSecretCredentialMap;
    }

    /**
     * Reads the data source at call time, so a credential reflects the values held when its key
     * was first requested.
     */
    private ClientSecretCredential createClientSecretCredential(String region) {
        return new ClientSecretCredentialBuilder()
                .tenantId(azureDataSource.getTenantId())
                .clientId(azureDataSource.getClientId())
                .clientSecret(azureDataSource.getClientSecret())
                .build();
    }
    
    public AzureResourceManager getAzureClient(String subscriptionId) {
        // One resource manager per subscription ID, tied to the data source's tenant and the
        // public Azure cloud. Its credential is the "global" entry at creation time, and
        // authentication drops the manager with that credential.
        return azureClientCache.computeIfAbsent(subscriptionId, k -> {
            AzureProfile profile = new AzureProfile(azureDataSource.getTenantId(), k, AzureEnvironment.AZURE);
            return AzureResourceManager.authenticate(getClientSecretCredential(), profile)
                    .withSubscription(k);
        });
    }
    
    /**
     * Not cached: each call authenticates anew with the "global" credential against the public
     * Azure cloud, giving a manager that is not yet bound to a subscription.
     */
    public AzureResourceManager.Authenticated getAzureResourceManager() {
        AzureProfile profile = new AzureProfile( AzureEnvironment.AZURE);
        return AzureResourceManager.configure().authenticate(getClientSecretCredential(), profile);
    }
    
    public VirtualMachines getVirtualMachinesClient(String subscriptionId) {
        // The first call for a subscription logs and, through getAzureClient, may also build the
        // manager and credential; later calls return the same client without logging.
        return vmClientCache.computeIfAbsent(subscriptionId, subId -> {
            logger.info("Creating new VirtualMachines client for Subscription ID: " + subId);
            return getAzureClient(subId).virtualMachines();
        });
    }
    
    /**
     * Same lazy pattern as the VM client; a manager built here is shared with the other service
     * caches for that subscription.
     */
    public Disks getDisksClient(String subscriptionId) {
        return diskClientCache.computeIfAbsent(subscriptionId, subId -> {
            logger.info("Creating new Disks client for Subscription ID: " + subId);
            return getAzureClient(subId).disks();
        });
    }
    
    public Snapshots getSnapshotsClient(String subscriptionId) {
        return snapshotClientCache.computeIfAbsent(subscriptionId, subId -> {
            logger.info("Creating new Snapshots client for Subscription ID: " + subId);
            return getAzureClient(subId).snapshots();
        });
    }

    public PublicIpAddresses getPublicIPAddressesClient(String subscriptionId) {
        return publicIPClientCache.computeIfAbsent(subscriptionId, subId -> {
            logger.info("Creating new PublicIPAddresses client for Subscription ID: " + subId);
            return getAzureClient(subId).publicIpAddresses();
        });
    }
    
    public StorageAccounts getStorageAccountsClient(String subscriptionId) {
        return storageAccountClientCache.computeIfAbsent(subscriptionId, subId -> {
            logger.info("Creating new StorageAccounts client for Subscription ID: " + subId);
            return getAzureClient(subId).storageAccounts();
        });
    }
    
    /****************************************************************************************************************************************************************
     *                                     AUTHENTICATION METHODS START
     *****************************************************************************************************************************************************************/
  
    public DataSourceOpResponse authentication(DataSource dataSource, OperationType operationType) {
        // Only DELETE and invalid types use this response; CREATE, UPDATE and NOOP return the one
        // built by createMissingCredential.
        DataSourceOpResponse response = new DataSourceOpResponse();

        // A null operationType throws NullPointerException from the switch itself. CREATE and
        // UPDATE rebuild the credential and request a token. DELETE only drops credentials and
        // clients. NOOP tests a token with whatever credential is cached. Any other value yields a
        // 400 status.
        switch (operationType) {
            // For CREATE and UPDATE, dataSource must be an AzureDataSource, or the cast throws
            // ClassCastException before any cache is touched.
            case CREATE:
            case UPDATE:
              // Clearing first forces a new credential and clients from the values of the data
              // source handed in, instead of reusing ones built with the old secret.
              azureDataSource = (AzureDataSource) dataSource;
              clearAllClients();
              // Example: UPDATE with a new secret empties the maps, so getClientSecretCredential
              // builds a credential with the new secret and the token request tests it. The status
              // then carries the update wording.
              return createMissingCredential(operationType);
            case DELETE:
              // DELETE keeps the current data source, so a later NOOP rebuilds a credential from
              // it.
              clearAllClients();
              response.setConnectionStatus(createCloudClientDeletedStatus());
              return response;
            case NOOP:
              // NOOP reuses the cached "global" credential if present, or else builds one from the
              // current data source.
              return createMissingCredential(operationType);
            default:
                response.setConnectionStatus(createNotValidOpTypeStatus());
                return response; 
        }
    }
  
    /**
     * Empties the credential map and the resource manager and per-service caches built on it, so
     * none keeps the old credential.
     */
    private void clearAllClients() {
    	// Clearing only the credentials would not be enough, because managers and service clients
    	// already built still hold the old credential.
    	clientSecretCredentialMap.clear();
    	azureClientCache.clear();
    	vmClientCache.clear();
    	diskClientCache.clear();
    	snapshotClientCache.clear();
    	publicIPClientCache.clear();
    	storageAccountClientCache.clear();
    	blobContainersClientMap.clear();
    	aksClientCache.clear();
    }

    /**
     * Requests a token for the management scope with the "global" credential and turns the outcome
     * into a response. Any exception, including a failed token request, becomes a 500 status
     * instead of propagating.
     */
    private DataSourceOpResponse createMissingCredential(OperationType operationType) {
        DataSourceOpResponse response = new DataSourceOpResponse();
        ConnectionStatus connectionStatus = new ConnectionStatus();

        try {
            ClientSecretCredential credential = getClientSecretCredential();
            // The ".default" scope asks for the permissions already granted to the application on
            // Azure Resource Manager.
            TokenRequestContext tokenRequestContext = new TokenRequestContext().addScopes("https://management.azure.com/.default");
            // block() waits for the token, so the calling thread stays blocked until the identity
            // service answers or fails.
            AccessToken token = credential.getToken(tokenRequestContext).block();
            if (token != null) {
                logger.info("SDK Authentication Successful. Access token expires at: " + token.getExpiresAt());
                connectionStatus = createAuthenticatedStatus(token.getToken(),operationType);
            } else {
                logger.error("Token was null, possible credential issue.");
                // The two-argument remove deletes the entry only if it still maps to this
                // credential, so one put in meanwhile by another thread is kept. The next lookup
                // then builds a fresh credential.
                clientSecretCredentialMap.remove("global", credential);
                connectionStatus = createUnauthorizedUnknownReasonStatus();
            }
        } catch (Exception ex) {
            logger.error("Exception while authenticating using SDK credentials.", ex);
            handleException(ex, connectionStatus);
        }

        response.setConnectionStatus(connectionStatus);
        return response;
    }

    
    /**
     * Fills in the status created by createMissingCredential, recording code 500 and the
     * exception's message as the detail.
     */
    private void handleException(Exception e, ConnectionStatus connectionStatus) {
        connectionStatus.setDetailedMsg(e.getMessage());
    	connectionStatus.setCode(500);
    	connectionStatus.setDetailedMsg(e.getMessage());
    }
    
    
    private ConnectionStatus createUnauthorizedUnknownReasonStatus() {
        ConnectionStatus connectionStatus = new ConnectionStatus();
        connectionStatus.setDetailedMsg("Unauthorized access due to unknown reasons.");
        connectionStatus.setCode(401);
        connectionStatus.setMsg("Unauthorized access to Azure resources.");
        connectionStatus.setHttpCode(401);
        return connectionStatus;
    }
    
    /**
     * CREATE and NOOP both get the "established" wording and only UPDATE changes the text; code
     * and HTTP code are 201 in every case.
     */
    private ConnectionStatus createAuthenticatedStatus(String token, OperationType operationType) {
        ConnectionStatus connectionStatus = new ConnectionStatus();
        if(OperationType.UPDATE == operationType){
            connectionStatus.setDetailedMsg("Connection with Azure using the provided name { " + azureDataSource.getName() + " } Authenticated with the Updated Cridentials.");
            connectionStatus.setMsg("Azure connection Updated.");
        }else {
            connectionStatus.setDetailedMsg("Connection with Azure using the provided name { " + azureDataSource.getName() + " } Authenticated.");
            connectionStatus.setMsg("Azure connection established.");
        }

        connectionStatus.setCode(201);
        connectionStatus.setHttpCode(201);
        return connectionStatus;
    }

    
    /**
     * Reached for any operation type other than CREATE, UPDATE, DELETE and NOOP.
     */
    private ConnectionStatus createNotValidOpTypeStatus() {
        ConnectionStatus connectionStatus = new ConnectionStatus();
        logger.info("inside the createNotValidOpTypeStatus method");
        connectionStatus.setDetailedMsg("Not a valid Operation, please do CREATE/UPDATE/DELETE.");
        connectionStatus.setCode(400);
        connectionStatus.setMsg("Not a valid Operation.");
        connectionStatus.setHttpCode(400);
        return connectionStatus;
    }

    /**
     * Reports 200 rather than 201, since nothing was authenticated.
     */
    private ConnectionStatus createCloudClientDeletedStatus() {
        ConnectionStatus connectionStatus = new ConnectionStatus();
        connectionStatus.setDetailedMsg("Connection with Azure is closed.");
        connectionStatus.setCode(200);
        connectionStatus.setMsg("Azure connection Closed.");
        connectionStatus.setHttpCode(200); 
        return connectionStatus;
    }
/****************************************************************************************************************************************************************
 * 									AUTHENTICATION METHODS END
 *****************************************************************************************************************************************************************/
    
    public KubernetesClusters getKubernetesClustersClient(String subscriptionId) {
        // Same lazy per-subscription cache as the other service clients, and emptied by
        // clearAllClients like the rest.
        return aksClientCache.computeIfAbsent(subscriptionId, subId -> {
            logger.info("Creating new KubernetesClusters (AKS) client for Subscription ID: " + subId);
            return getAzureClient(subId).kubernetesClusters();
        });
    }
}
