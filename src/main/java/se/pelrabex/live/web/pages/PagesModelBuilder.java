/*
 * Prepares a full model for the Pages view by mutating it in place and returning the same
 * instance. buildModel first trims optional content and applies layouts, then updates the objects,
 * then the vertices with their objects found by id, then the edges, and finally the model's own
 * descriptions. Description HTML goes through a LinkResolver built from the same read runner and
 * config. Vertex and edge styles are filled from the color scheme only where the model left them
 * unset, and decorators whose filters match an object add per-locale style overrides.
 */
package se.pelrabex.live.web.pages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import se.pelrabex.live.web.FilteringFunctions;
import se.pelrabex.live.web.beans.LiveCacheBean;
import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.live.web.dto.pages.layout.PagesRequiredContent;
import se.pelrabex.live.web.dto.pages.layout.PagesSettingsForObjects;
import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveEdgeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveFullModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelObjectDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveRelationDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveStrokeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveVertexDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveVertexHSBTransform;
import se.pelrabex.mt.backend.dto.live.MtbLiveVertexStylesDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveColorSchemeDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveDecoratorDto;

public class PagesModelBuilder {

  private final LinkResolver linkResolver;
  private final LiveCacheBean.CachedLiveConfig config;

  public PagesModelBuilder(ReadRunnerBean readRunner, LiveCacheBean.CachedLiveConfig cfg) {
    linkResolver = new LinkResolver(readRunner, cfg);
    this.config = cfg;
  }

  public MtbLiveFullModelDto buildModel(
    MtbLiveFullModelDto model,
    Set<MtbLiveLocaleDto> locales,
    CustomLayoutSelector cls,
    Set<PagesRequiredContent> requiredContents,
    MtbLiveColorSchemeDto colorScheme,
    Set<MtbLiveDecoratorDto> decorators,
    Set<UUID> allAttributeTypes
    ) {

    if (!requiredContents.contains(PagesRequiredContent.MODEL_SUBSCRIBERS)) {
      model.setSubscribers(new ArrayList<>());
    }

    model.setLayout(cls.getLayout(model));
    Map<Long, MtbLiveModelObjectDto> objectMap = new HashMap<>();

    // The map is filled while objects are updated, and vertices run only after this loop so each
    // vertex can find its object by oid.
    model.getObjects().forEach(object -> {
      objectMap.put(object.getId(), object);
      updateObject(object, cls, requiredContents);
    });

    model.getVertices().forEach(vertex -> {
      MtbLiveModelObjectDto object = objectMap.get(vertex.getOid());
      updateVertex(vertex, object, colorScheme, decorators, allAttributeTypes, locales);
    });

    model.getEdges().forEach(edge -> updateEdge(edge, colorScheme));

    model.getDescriptions().values()
      .forEach(this::updateDescription);

    return model;
  }


  private void updateObject(
    MtbLiveModelObjectDto object,
    CustomLayoutSelector cls,
    Set<PagesRequiredContent> requiredContents) {

    Optional<PagesSettingsForObjects> settingsForObjects = cls.getSettingsForObject(object);
    if (settingsForObjects.isPresent()) {
      object.setHideBreakdownIcon(settingsForObjects.get().isHideBreakdownIcon());
      object.setHideInformationIcon(settingsForObjects.get().isHideInformationIcon());
      object.setFollowLinks(settingsForObjects.get().getFollowLinks().name());
    }

    if (!requiredContents.contains(PagesRequiredContent.OBJECT_RESPONSIBLE_FOR)) {
      object.setResponsibleFor(new ArrayList<>());
    }

    object.setLayout(cls.getLayout(object));

    object.getDescriptions().values()
      .forEach(this::updateDescription);

    // Prefixes are added only when the layout's advanced prefix setting is on, and relations in
    // both directions get them.
    if (config.getLayout().getAdvancedSettingsDto().getPrefixSettings().isShowSymbolPrefix()) {
      object.getFromRelations().forEach(this::addPrefixToRelations);
      object.getToRelations().forEach(this::addPrefixToRelations);
    }
  }

  private void addPrefixToRelations(MtbLiveRelationDto relation) {
    String prefix = relation.getObjectPrefix();
    // Every title gets the prefix and a space, so prefix "A1" and title "Start" become "A1 Start";
    // a null or blank prefix leaves titles as they are, and running this twice on one relation
    // would prefix twice.
    if (prefix != null && !prefix.isBlank()) {
      relation.getTitles().replaceAll((key, value) -> prefix + " " + value);
    }
  }

  private void updateDescription(MtbLiveAttributeDto description) {
    // Loops over a copy of the locale keys because the contents map is written inside the loop;
    // null and blank values are kept unchanged.
    for (MtbLiveLocaleDto locale : new HashSet<>(description.getContents().keySet())) {
      String value = description.getContents().get(locale);
      if (value != null && !value.isBlank()) {
        description.getContents()
          .put(locale, linkResolver.fixLinks(config.getRepositoryUUID(), value, locale));
      }
    }
  }


  private void updateVertex(
    MtbLiveVertexDto vertex,
    MtbLiveModelObjectDto object,
    MtbLiveColorSchemeDto colorScheme,
    Set<MtbLiveDecoratorDto> decorators,
    Set<UUID> allAttributeTypes,
    Set<MtbLiveLocaleDto> locales
  ) {
    MtbLiveVertexStylesDto styles = vertex.getStyles();
    if (styles == null) {
      styles = new MtbLiveVertexStylesDto();
      vertex.setStyles(styles);
    }
    // These flags are read before the color scheme fills in styles, so only values the vertex
    // already had count as manual, and decorator overrides may still replace scheme defaults.
    boolean isManualColor = styles.getRgbTransform() != null || styles.getHsbTransform() != null;
    boolean isManualBorder = styles.getBorderStroke() != null;
    boolean isManualLabelColor = vertex.isManualLabelColor();

    // Fills in only the styles the user has not set manually.
    overrideStylesFromColorScheme(vertex, object, colorScheme);

    overrideFieldBasedStyles(vertex.getStyles(), object, decorators, allAttributeTypes, locales, isManualColor,
      isManualBorder, isManualLabelColor);
  }

  private void overrideStylesFromColorScheme(MtbLiveVertexDto vertex, MtbLiveModelObjectDto object,
    MtbLiveColorSchemeDto colorScheme) {
    // Scheme maps are keyed by type and variant joined with an underscore, so type "X" with
    // variant "2" gives "X_2".
    String key = object.getType() + "_" + object.getVariant();
    MtbLiveVertexStylesDto styles = vertex.getStyles();

    if (styles.getRgbTransform() == null && styles.getHsbTransform() == null) {
      Optional.ofNullable(colorScheme.getSymbolTransformers().get(key)).ifPresent(transform -> {
        Float h = transform.h();
        Float s = transform.s();
        Float b = transform.b();
        // An HSB transform is used only when all of h, s and b are set; otherwise a plain color is
        // used if present, and with neither nothing is set.
        if (b != null && h != null && s != null) {
          styles.setHsbTransform(new MtbLiveVertexHSBTransform(h, s, b));
        } else if (transform.color() != null) {
          styles.setRgbTransform(transform.color());
        }
      });
    }

    if (styles.getBorderStroke() == null) {
      // A key absent from the scheme gives null here, which leaves the border unset.
      styles.setBorderStroke(colorScheme.getSymbolBorderStrokes().get(key));
    }

    if (!vertex.isManualLabelColor()) {
      String fontColor = colorScheme.getSymbolLabelColors().get(key);
      if (fontColor != null && !fontColor.isBlank()) {
        // The scheme label color is written both to the vertex font and to the styles, and a blank
        // color is ignored.
        vertex.getFont().setColor(fontColor);
        styles.setFontColor(fontColor);
      }
    }
  }

  private void overrideFieldBasedStyles(
    MtbLiveVertexStylesDto currentStyles,
    MtbLiveModelObjectDto object,
    Set<MtbLiveDecoratorDto> decorators,
    Set<UUID> allAttributeTypes,
    Set<MtbLiveLocaleDto> locales,
    boolean isManualColor,
    boolean isManualBorder,
    boolean isManualLabelColor) {

    Map<MtbLiveLocaleDto, MtbLiveVertexStylesDto> styleOverrides = new HashMap<>();

    // Each locale is handled on its own because a decorator filter may match in one locale and not
    // in another.
    for (MtbLiveLocaleDto locale : locales) {
      // Among decorators for the object's type whose filter matches, the one with the lowest index
      // wins; decorators without a filter never apply.
      decorators.stream()
        .filter(decorator -> object.getType().equals(decorator.getSymbolType()))
        .filter(decorator -> decorator.getFilter() != null && FilteringFunctions.matches(decorator.getFilter(), object, allAttributeTypes, locale))
        .min(Comparator.comparing(MtbLiveDecoratorDto::getIndex))
        .map(MtbLiveDecoratorDto::getAppearance)
        .ifPresent(appearance -> {
          MtbLiveVertexStylesDto override = new MtbLiveVertexStylesDto();
          if (!isManualColor && appearance.getFill() != null) {
            MtbLiveColorSchemeDto.ColorTransform fill = appearance.getFill();
            // Unlike the color scheme step, a decorator fill prefers the plain color over HSB.
            if (fill.color() != null) {
              override.setRgbTransform(fill.color());
            } else if (fill.h() != null && fill.s() != null && fill.b() != null) {
              override.setHsbTransform(new MtbLiveVertexHSBTransform(fill.h(), fill.s(), fill.b()));
            }
          }

          if (!isManualBorder && appearance.getStroke() != null) {
            override.setBorderStroke(appearance.getStroke());
          }

          if (!isManualLabelColor && appearance.getTextColor() != null) {
            override.setFontColor(appearance.getTextColor());
          }

          // An override is stored even when every part was skipped as manual, so that locale still
          // gets an empty override.
          styleOverrides.put(locale, override);
        });
    }

    // Locales with no matching decorator get no entry, and if none match the vertex keeps any
    // override it already had.
    if (!styleOverrides.isEmpty()) {
      currentStyles.setOverride(styleOverrides);
    }
  }


  private void updateEdge(MtbLiveEdgeDto edge, MtbLiveColorSchemeDto colorScheme) {
    MtbLiveStrokeDto stroke = edge.getStroke();
    // The scheme stroke for the edge type fills only the width, color and dashes the edge leaves
    // null; a stroke is created only when the scheme has one.
    if (colorScheme.getRelationStrokes().containsKey(edge.getEdgeType())) {
      if (stroke == null) {
        stroke = new MtbLiveStrokeDto();
        edge.setStroke(stroke);
      }
      MtbLiveStrokeDto csStroke = colorScheme.getRelationStrokes().get(edge.getEdgeType());

      if (stroke.getWidth() == null) {
        stroke.setWidth(csStroke.getWidth());
      }

      if (stroke.getColor() == null) {
        stroke.setColor(csStroke.getColor());
      }

      if (stroke.getDashes() == null) {
        stroke.setDashes(csStroke.getDashes());
      }
    }

    String userColor = edge.getFont().getColor();
    // A label color of exactly "#000000" is treated like an unset one, so a black label takes the
    // scheme color whenever the edge type has one.
    if ((userColor == null || "#000000".equals(userColor)) && colorScheme.getRelationLabelColors()
      .containsKey(edge.getEdgeType())) {
      edge.getFont().setColor(colorScheme.getRelationLabelColors().get(edge.getEdgeType()));
    }
  }
}
