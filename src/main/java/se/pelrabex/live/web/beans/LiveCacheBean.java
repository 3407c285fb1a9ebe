/*
 * Keeps per-process caches for live configurations: loaded data by configuration id, configuration
 * id by sanitized context root, and a loading status per id. A request usually resolves its
 * context root through getConfigId, which asks ReadRunnerBean only on a miss, and then fetches the
 * loaded data with getLiveConfig once setLiveConfig has stored it. Read methods take the
 * singleton's shared container lock and mutators take its exclusive lock, while the three maps are
 * static and so are not tied to one bean instance. Invalidation drops a configuration together
 * with its context root and status. Each CachedLiveConfig also memoizes the lists and matrices
 * executed for its configuration.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.inject.Inject;
import jakarta.ws.rs.NotFoundException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import se.pelrabex.live.web.LiveIdCache;
import se.pelrabex.live.web.dto.pages.PagesTranslationsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeBaseDto;
import se.pelrabex.live.web.dto.pages.store.PagesListDto;
import se.pelrabex.live.web.pages.CustomLayoutSelector;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeTypeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveColorSchemeDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveDecoratorDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixResultDto;

@Singleton
public class LiveCacheBean {

  /**
   * LOADING doubles as the value getContextLoadingStatus returns for an id with no recorded
   * status, including one just removed by invalidateLiveConfig.
   */
  public enum LoadingStatus {
    LOADING, REFRESHING, DONE, PUBLISH_PROFILE_ERROR
  }
  
  /**
   * A plain HashMap, so access goes through the READ/WRITE container locks of this singleton;
   * entries appear only through setLiveConfig.
   */
  private static final Map<MtbLiveConfigDto.Id, CachedLiveConfig> configs = new HashMap<>();
  /**
   * Keys are sanitized context roots; it is a ConcurrentMap because getConfigId inserts into it
   * under the shared READ lock, where several threads can run at once.
   */
  private static final ConcurrentMap<String, MtbLiveConfigDto.Id> ctxRoots = new ConcurrentHashMap<>();
  private static final ConcurrentMap<MtbLiveConfigDto.Id, LoadingStatus> loadingStatuses = new ConcurrentHashMap<>();

  @Inject
  private ReadRunnerBean readRunner;
  
  @Lock(LockType.READ)
  public MtbLiveConfigDto.Id getConfigId(String contextRoot) {
    String sanitizedContextRoot = sanitizeContextRoot(contextRoot);
    // On a miss the backend lookup runs inside computeIfAbsent; a thrown NotFoundException leaves
    // this method and stores no entry, so a later call for the same root queries again. The
    // message quotes the argument as given, before sanitizing.
    return ctxRoots.computeIfAbsent(sanitizedContextRoot, k -> {
      MtbLiveConfigDto cfg = readRunner.getConfig(k);
      if(cfg == null)
        throw new NotFoundException("No configuration found for context root \""+contextRoot+"\"");
      else
        return cfg.getId();
    });
  }
  
  @Lock(LockType.READ)
  public boolean isLiveContext(String contextRoot) {
    // True only once the root has been resolved by getConfigId or registered by setLiveContext or
    // setLiveConfig; it never queries the backend.
    return ctxRoots.containsKey(sanitizeContextRoot(contextRoot));
  }

  @Lock(LockType.WRITE)
  public void setLiveContext(String contextRoot, MtbLiveConfigDto.Id id) {
    ctxRoots.put(sanitizeContextRoot(contextRoot), id);
  }

  @Lock(LockType.READ)
  public boolean isCached(MtbLiveConfigDto.Id id) {
    return configs.containsKey(id);
  }
  
  @Lock(LockType.READ)
  public CachedLiveConfig getLiveConfig(MtbLiveConfigDto.Id id) {
    CachedLiveConfig config = configs.get(id);
    
    // A miss here raises IllegalStateException rather than a not-found error; isCached lets a
    // caller test first.
    if(config == null)
      throw new IllegalStateException("Context could not be found: id=" + id);
    else
      return config;
  }

  /**
   * Overwrites any earlier status; like the other REQUIRES_NEW methods here, it runs in a
   * container transaction of its own, suspending the caller's.
   */
  @Lock(LockType.WRITE)
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void setContextLoadingStatus(MtbLiveConfigDto.Id id, LoadingStatus loadingStatus) {
    loadingStatuses.put(id, loadingStatus);
  }

  @Lock(LockType.READ)
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public LoadingStatus getContextLoadingStatus(MtbLiveConfigDto.Id id) {
    // Unknown ids read as LOADING, so a status cleared by invalidation looks like a load in
    // progress.
    return loadingStatuses.getOrDefault(id, LoadingStatus.LOADING);
  }
  
  @Lock(LockType.WRITE)
  public void setLiveConfig(CachedLiveConfig config) {
    configs.put(config.getLiveId(), config);
    // Registers the context root too, so getConfigId for it is answered from the cache; an
    // existing mapping for that root is overwritten.
    ctxRoots.put(sanitizeContextRoot(config.getContextRoot()), config.getLiveId());
  }
  
  @Lock(LockType.WRITE)
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void invalidateStaleLiveConfigs(Set<MtbLiveConfigDto.Id> validConfigs) {
    // Iterates over a copy of the key set because invalidateLiveConfig removes from configs, which
    // would otherwise make the HashMap iterator throw ConcurrentModificationException. Cached ids
    // missing from validConfigs are dropped, so an empty set clears every cached configuration.
    for (MtbLiveConfigDto.Id id : new HashSet<>(configs.keySet())) {
      if (!validConfigs.contains(id)) {
        invalidateLiveConfig(id);
      }
    }
  }
  
  @Lock(LockType.WRITE)
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void invalidateLiveConfig(MtbLiveConfigDto.Id id) {
    CachedLiveConfig old = configs.remove(id);
    // Root and status are dropped only when a cached configuration existed; for an uncached id
    // nothing is removed, so a root mapped only by getConfigId or setLiveContext stays.
    if (old != null) {
      ctxRoots.remove(sanitizeContextRoot(old.getContextRoot()));
      loadingStatuses.remove(id);
    }
  }

  private static String sanitizeContextRoot(String contextRoot) {
    // Strips one leading slash so "/app" and "app" share a key; a lone "/" is kept because
    // stripping would leave nothing, and "//app" becomes "/app".
    if(contextRoot.startsWith("/") && contextRoot.length() > 1)
      return contextRoot.substring(1);
    else
      return contextRoot;
  }

  /**
   * Snapshot of one loaded configuration plus two mutable memo maps of executed results; fields
   * are fixed at construction, and arrays, sets and most maps are stored as passed rather than
   * copied.
   */
  public static class CachedLiveConfig {

    private final MtbLiveConfigDto.Id liveId;
    private final String contextRoot;
    private final MtbModelContextDto.Id modelContextId;
    private final long startModelId;
    private final long repositoryId;
    private final UUID repositoryUUID;
    private final LiveIdCache idCache;
    private final PagesLayoutDto layout;
    private final Map<UUID, MtbLiveLocaleDto> languageMap;
    private final CustomLayoutSelector customLayoutSelector;
    /**
     * Concurrent maps because callers add and read results on a shared cached instance outside the
     * bean's container lock.
     */
    private final Map<String, PagesListDto> executedLists = new ConcurrentHashMap<>();
    private final Map<String, MtbMatrixResultDto> executedMatrices = new ConcurrentHashMap<>();
    private final MtbLiveColorSchemeDto colorScheme;
    private final Set<MtbLiveDecoratorDto> decorators;
    private final Set<MtbLiveAttributeTypeDto> attributeTypes;
    private final byte[] iconForWebBrowser;
    private final PagesTranslationsDto translations;
    private final byte[] bannerImage;
    private final byte[] bannerImage2x;
    private final PagesTreeBaseDto modelTree;
    private final String extensionScripts;
    private final Map<String, byte[]> extensionResources;

    public CachedLiveConfig(
      MtbLiveConfigDto.Id liveId,
      String contextRoot,
      MtbModelContextDto.Id modelContextId,
      long startModelId, long repositoryId, UUID repositoryUUID,
      LiveIdCache idCache,
      PagesLayoutDto layout,
      Map<UUID, MtbLiveLocaleDto> languageMap,
      CustomLayoutSelector customLayoutSelector,
      MtbLiveColorSchemeDto colorScheme,
      Set<MtbLiveDecoratorDto> decorators,
      Set<MtbLiveAttributeTypeDto> attributeTypes,
      byte[] iconForWebBrowser,
      PagesTranslationsDto translations,
      byte[] bannerImage, byte[] bannerImage2x,
      PagesTreeBaseDto modelTree,
      Map<String, String> extensionScripts,
      Map<String, byte[]> extensionResources
    ) {
      this.liveId = liveId;
      this.contextRoot = sanitizeContextRoot(contextRoot);
      this.modelContextId = modelContextId;
      this.startModelId = startModelId;
      this.repositoryId = repositoryId;
      this.repositoryUUID = repositoryUUID;
      this.idCache = idCache;
      this.layout = layout;
      this.languageMap = languageMap;
      this.customLayoutSelector = customLayoutSelector;
      this.colorScheme = colorScheme;
      this.decorators = decorators;
      this.attributeTypes = attributeTypes;
      this.iconForWebBrowser = iconForWebBrowser;
      this.translations = translations;
      this.bannerImage = bannerImage;
      this.bannerImage2x = bannerImage2x;
      this.modelTree = modelTree;
      // Scripts are merged and resource keys normalized once here, so later lookups need no
      // per-request work.
      this.extensionScripts = joinExtensionScripts(extensionScripts);
      this.extensionResources = normalizeResourceKeys(extensionResources);
    }

    public MtbLiveConfigDto.Id getLiveId() {
      return liveId;
    }

    public String getContextRoot() {
      return contextRoot;
    }
    
    public MtbModelContextDto.Id getModelContextId() {
      return modelContextId;
    }
    
    public LiveIdCache getIdCache() {
      return idCache;
    }

    public long getStartModelId() {
      return startModelId;
    }

    public PagesLayoutDto getLayout() {
      return layout;
    }

    public long getRepositoryId() {
      return repositoryId;
    }

    public UUID getRepositoryUUID() {
      return repositoryUUID;
    }

    public MtbLiveLocaleDto getLocale(UUID languageUUID) {
      return languageMap.get(languageUUID);
    }

    public UUID getLanguageUuid(MtbLiveLocaleDto locale) {
      // Matches by reference identity, so only the exact instance held in languageMap resolves; an
      // equal but distinct or unknown locale throws NoSuchElementException, and an instance stored
      // under several UUIDs may return any of them.
      return languageMap.entrySet().stream().filter(e -> e.getValue() == locale).map(Map.Entry::getKey).findAny().orElseThrow();
    }

    public CustomLayoutSelector getCustomLayoutSelector() {
      return customLayoutSelector;
    }

    public void addList(UUID listUuid, UUID languageUuid, UUID filterOnModelUUID, PagesListDto list) {
      executedLists.put(calculateListMapKey(listUuid, languageUuid, filterOnModelUUID), list);
    }

    public Optional<PagesListDto> getList(UUID listUuid, UUID languageUuid, UUID filterOnModelUUID) {
      // Empty unless a list was stored by addList with the same three arguments.
      return Optional.ofNullable(executedLists.get(calculateListMapKey(listUuid, languageUuid, filterOnModelUUID)));
    }

    public void addMatrix(ReadRunnerBean.MatrixExecuteParams matrixExecuteParams, MtbMatrixResultDto matrix) {
      executedMatrices.put(calculateMatrixMapKey(matrixExecuteParams), matrix);
    }

    public Optional<MtbMatrixResultDto> getMatrix(ReadRunnerBean.MatrixExecuteParams matrixExecuteParams) {
      return Optional.ofNullable(executedMatrices.get(calculateMatrixMapKey(matrixExecuteParams)));
    }

    private String calculateListMapKey(UUID listUuid, UUID languageUuid, UUID filterOnModelUUID) {
      // Each UUID string is 36 characters, so the concatenation is unambiguous: 72 characters
      // without a model filter, 108 with one. A null list or language UUID throws
      // NullPointerException.
      return listUuid.toString()
        + languageUuid.toString()
        + (filterOnModelUUID == null ? "" : filterOnModelUUID.toString());
    }
    
    private String calculateMatrixMapKey(ReadRunnerBean.MatrixExecuteParams matrixExecuteParams) {
      // Two parameter objects share a cached matrix exactly when their toString output is
      // identical.
      return matrixExecuteParams.toString();
    }

    public MtbLiveColorSchemeDto getColorScheme() {
      return colorScheme;
    }

    public Set<MtbLiveDecoratorDto> getDecorators() {
      return decorators;
    }

    public Set<MtbLiveAttributeTypeDto> getAttributeTypes() {
      return attributeTypes;
    }

    public byte[] getIconForWebBrowser() {
      return iconForWebBrowser;
    }

    public PagesTranslationsDto getTranslations() {
      return translations;
    }

    public byte[] getBannerImage() {
      return bannerImage;
    }

    public byte[] getBannerImage2x() {
      return bannerImage2x;
    }

    public PagesTreeBaseDto getModelTree() {
      return modelTree;
    }

    public String getExtensionScripts() {
      return extensionScripts;
    }

    public Optional<byte[]> getExtensionResource(String path) {
      // The path is normalized like the stored keys, so "/js/app.js" and "js/app.js" find the same
      // resource.
      return Optional.ofNullable(extensionResources.get(normalizeResourceKey(path)));
    }

    private static String joinExtensionScripts(Map<String, String> scripts) {
      // Joins script bodies in the map's iteration order with newline, semicolon, newline between
      // them, e.g. "a()" and "b()" become "a()\n;\nb()"; a null map gives an empty string.
      return scripts == null
        ? ""
        : String.join("\n;\n", scripts.values());
    }

    private static Map<String, byte[]> normalizeResourceKeys(Map<String, byte[]> resources) {
      Map<String, byte[]> normalized = new HashMap<>();
      if (resources != null) {
        // Two paths differing only by a leading slash collapse to one key, and the one iterated
        // last wins.
        resources.forEach((path, bytes) -> normalized.put(normalizeResourceKey(path), bytes));
      }
      return normalized;
    }

    private static String normalizeResourceKey(String path) {
      // Strips only one leading slash and, unlike sanitizeContextRoot, turns a lone "/" into an
      // empty key.
      if (path == null) return "";
      return path.startsWith("/") ? path.substring(1) : path;
    }
  }
}
