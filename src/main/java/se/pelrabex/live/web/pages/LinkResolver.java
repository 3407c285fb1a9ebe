package se.pelrabex.live.web.pages;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Cleaner;
import org.jsoup.safety.Safelist;

import se.pelrabex.live.web.beans.LiveCacheBean;
import se.pelrabex.live.web.beans.LiveNotFoundException;
import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveObjectDto;

/**
 * Rewrites description HTML so internal image and entity references become inline data and
 * clickable buttons, then filters it through DESCRIPTION_SAFELIST.
 */
public class LinkResolver {
  private static final Logger LOG = Logger.getLogger(LinkResolver.class.getName());

  /**
   * Matched as plain prefixes of the href, so any href that begins with one of these stays an
   * ordinary link and is never looked up.
   */
  private static final List<String> DOC_URL_WHITE_LIST = List.of(
    "http", "https", "file", "mailto"
  );

  /**
   * The button tag and its data attributes must be allowed here, or the cleaner strips the
   * generated buttons. The data protocol keeps inlined images, and the file protocol keeps file
   * links.
   */
  private static final Safelist DESCRIPTION_SAFELIST = Safelist.relaxed()
    .addTags("button")
    .addAttributes("button", "type", "data-object", "data-title", "tabIndex", "tabindex")
    .addProtocols("a", "href", "file")
    .addProtocols("img", "src", "data");

  /**
   * Shared by all instances, and so by concurrent requests, and keyed by the src string alone; the
   * repository UUID is not part of the key.
   */
  private static final Map<String, String> imageURLToDataURL = Collections.synchronizedMap(new HashMap<>());
  private final ReadRunnerBean readRunner;
  private final LiveCacheBean.CachedLiveConfig cfg;


  public enum EntityType {
    MODEL, OBJECT, DOCUMENT
  }

  public LinkResolver(ReadRunnerBean readRunner, LiveCacheBean.CachedLiveConfig cfg) {
    this.readRunner = readRunner;
    this.cfg = cfg;
  }


  /**
   * Images can be included within markdown in JSON model, as well as <a> tags
   * derived from referencing objects, models, and documents.
   * Replaces the src of <img> tags with base 64 data URLs, and replaces resolvable <a> tags with
   * <button> tags carrying a data object; unresolvable <a> tags are replaced with their content.
   * <p>
   * Returns the updated html of the description, or the original value if resolving fails,
   * in both cases limited to the allowed elements, attributes and protocols.
   */
  public String fixLinks(UUID repositoryUUID, String attributeValue, MtbLiveLocaleDto locale) {
    try {
      Document doc = Jsoup.parse(attributeValue);

      // Convert <img> sources into base 64 data URLs.
      doc.getElementsByTag("img").forEach(img -> {
        String src = img.attr("src");
        String resolved = createImageLink(repositoryUUID, src);
        img.attr("src", resolved);
      });

      // Add link data object as attribute.
      List<Element> linksToRemove = new ArrayList<>();

      // Tab index for the generated buttons, starting at 0.
      AtomicInteger tabIndexCounter = new AtomicInteger(-1);

      doc.getElementsByTag("a").forEach(a -> {
        String href = a.attr("href");
        if (DOC_URL_WHITE_LIST.stream().anyMatch(href::startsWith)) {
          return;
        }

        EntityData entityData;
        try {
          entityData = lookup(href);
        } catch (LiveNotFoundException ex) {
          // A model or object the backend does not find is unwrapped like an unresolvable link.
          entityData = null;
        }
        EntityType entityType = getEntityType(href);

        if (entityData == null) {
          // An href with no colon or a target that is not found is unwrapped into a span.
          linksToRemove.add(a);
        } else {
          JsonObject dataObject = createDataObject(entityType, entityData);
          if (dataObject == null) {
            linksToRemove.add(a);
          } else {
            Element button = doc.createElement("button");
            // Children are copied before the replace so the button keeps the link's text and
            // markup.
            a.childNodesCopy().forEach(button::appendChild);

            button.attr("type", "button");
            button.attr("data-object", dataObject.toString());
            button.attr("data-title", a.text());
            button.attr("tabIndex", Integer.toString(tabIndexCounter.addAndGet(1)));

            a.replaceWith(button);
          }
        }
      });

      linksToRemove.forEach(LinkResolver::removeLink);
      // The cleaner builds a new document holding only safelisted tags, attributes and protocols.
      return new Cleaner(DESCRIPTION_SAFELIST).clean(doc).body().html();
    } catch (Exception e) {
      LOG.log(Level.SEVERE, "Failed to resolve links in description.", e);
      // The fallback cleans the untouched input. Internal hrefs such as MODEL:... use no allowed
      // protocol, so the safelist drops those href attributes.
      return Jsoup.clean(attributeValue, DESCRIPTION_SAFELIST);
    }
  }

  /**
   * Returns the cached or fetched data URL. On any failure it returns the src unchanged, and that
   * failure is not cached, so the next call tries again.
   */
  private String createImageLink(UUID repositoryUUID, String url) {
    try {
      String dataURL = imageURLToDataURL.get(url);
      if (dataURL != null) {
        return dataURL;
      }
      // Drops the first 9 characters ("mt:image/".length() is 9) without checking them. A shorter
      // src or a non-UUID remainder throws and ends in the catch.
      UUID imageUUID = UUID.fromString(url.substring("mt:image/".length()));
      dataURL = readRunner.getImageBase64(repositoryUUID, imageUUID);
      imageURLToDataURL.put(url, dataURL);
      return dataURL;
    } catch (Exception ex) {
      LOG.log(Level.WARNING, "Failed to get image for repository uuid = "
        + repositoryUUID + ", image src = " + url, ex);
      return url;
    }
  }

  private record EntityData(
    MtbLiveModelDto model,
    MtbLiveObjectDto object,
    MtbDocumentIdDto document) {
  }

  /**
   * Splits at the first colon and trims the id; getEntityType reads the prefix. Returns null only
   * when there is no colon.
   */
  private EntityData lookup(String href) {
    int idx = href.indexOf(":");
    if (idx < 0) {
      return null;
    }

    EntityType type = getEntityType(href);
    String id = href.substring(idx + 1).trim();

    if (type == EntityType.MODEL) {
      MtbLiveModelDto model = readRunner.getModel(id, cfg.getModelContextId());
      return new EntityData(model, null, null);
    } else if (type == EntityType.DOCUMENT) {
      // No lookup is done; the document id is the text after the colon, with the fixed source
      // "mt.documents".
      return new EntityData(null, null, new MtbDocumentIdDto("mt.documents", id));
    } else {
      MtbLiveObjectDto object = readRunner.getObject(cfg.getModelContextId(), id);
      return new EntityData(null, object, null);
    }
  }

  /**
   * Builds the JSON stored in the button's data-object attribute. The entity type decides which
   * part of the record is read.
   */
  private JsonObject createDataObject(EntityType entityType, EntityData data) {
    if (data == null) {
      // Without entity data, no url could be resolved.
      return null;
    }

    if (entityType == EntityType.MODEL) {
      return Json.createObjectBuilder()
        .add("type", "MODEL")
        .add("modelUuid", data.model().getWebId())
        .build();
    } else if (entityType == EntityType.OBJECT) {
      JsonObjectBuilder builder = Json.createObjectBuilder().add("type", "OBJECT");
      String owningModelRef = data.object().getOwningModelRef();
      if (owningModelRef == null) {
        // JsonObjectBuilder.add rejects a null String, so the key is kept with an explicit JSON
        // null.
        builder.add("modelUuid", JsonValue.NULL);
      } else {
        builder.add("modelUuid", owningModelRef);
      }
      builder.add("objectId", data.object().getId());
      builder.add("objectRef", data.object().getWebId());
      return builder.build();
    } else if (entityType == EntityType.DOCUMENT) {
      return Json.createObjectBuilder()
        .add("type", "DOCUMENT")
        .add("id", data.document().getId())
        .add("source", data.document().getSource())
        .build();
    }
    return null;
  }


  /** Removes the <a> tag but keeps the child nodes of that <a> tag */
  private static void removeLink(Element element) {
    // Create a new <span> tag to contain the child nodes of the element.
    Element replacement = Objects.requireNonNull(element.ownerDocument())
      .createElement("span");

    // Copy the child nodes from the element to the replacement.
    element.childNodesCopy().forEach(replacement::appendChild);
    // Replace the element with the replacement.
    element.replaceWith(replacement);
  }

  /**
   * Name-based UUID: the same source and id always give the same value. The two are joined without
   * a separator, so only the joined string matters.
   */
  private String encodeDocumentId(String source, String id) {
    return java.util.UUID.nameUUIDFromBytes((source + id).getBytes(StandardCharsets.UTF_8)).toString();
  }

  /**
   * The prefix before the first colon, trimmed: MODEL and EXTERNAL_DOCUMENT are matched
   * case-insensitively, and any other prefix is read as an object.
   */
  private EntityType getEntityType(String href) {
    String type = href.split(":", 2)[0].trim();
    return "MODEL".equalsIgnoreCase(type) ? EntityType.MODEL : "EXTERNAL_DOCUMENT".equalsIgnoreCase(type) ? EntityType.DOCUMENT : EntityType.OBJECT;
  }
}
