/*
 * Checks the paging loops of ReadRunnerBean.getLists and getMatrices against a fake backend.
 * PagedBackend is injected into the bean's private mtBackend field by reflection. It answers each
 * get call with the next configured page size and records the startAt offsets and URIs it was
 * asked for. The tests assert three things: the offset advances by the number of items each page
 * actually returned rather than by the requested 10, paging stops at the reported total, and an
 * empty page before the total is reached raises IllegalStateException.
 */
package se.pelrabex.live.web.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.ws.rs.core.GenericType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import se.pelrabex.mt.backend.dto.matrices.MtbMatrixOutputDto;
import se.pelrabex.mt.backend.dto.query.MtbListDto;
import se.pelrabex.web.java.rest.PageDto;

class ReadRunnerBeanTest {

    private static final UUID REPO = UUID.fromString("55555555-5555-5555-5555-555555555555");

    /** Serves pages of the given sizes, each reporting the same total; records every startAt. */
    static class PagedBackend extends MtBackendRestBean {
        /**
         * The tests read these lists, and startAts.size() also picks which page size the next call
         * serves.
         */
        final List<Object> startAts = new ArrayList<>();
        final List<String> uris = new ArrayList<>();
        private final long total;
        private final Supplier<Object> item;
        private final List<Integer> pageSizes;

        PagedBackend(long total, Supplier<Object> item, Integer... pageSizes) {
            this.total = total;
            this.item = item;
            this.pageSizes = List.of(pageSizes);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T get(GenericType<T> type, String uri, Object... params) {
            // This fixes the call shape: params alternate name and value, so index 1 carries the
            // startAt offset and index 3 the maxResults of 10.
            assertEquals(List.of("startAt", "maxResults", 10), List.of(params[0], params[2], params[3]));
            uris.add(uri);
            startAts.add(params[1]);
            PageDto<Object> page = new PageDto<>();
            page.setTotal(total);
            // The n-th call gets a page of pageSizes[n] slots; a call past the configured sizes
            // makes List.get throw IndexOutOfBoundsException.
            page.setData(new ArrayList<>(Collections.nCopies(pageSizes.get(startAts.size() - 1), null)));
            // Each slot gets a fresh item from the supplier, so the page holds separate DTO
            // instances rather than nulls.
            page.getData().replaceAll(x -> item.get());
            return (T) page;
        }
    }

    /**
     * The bean is built with new and its backend is set by reflection, so this helper depends on
     * the field being named mtBackend.
     */
    private static ReadRunnerBean readRunner(MtBackendRestBean backend) throws Exception {
        ReadRunnerBean bean = new ReadRunnerBean();
        Field field = ReadRunnerBean.class.getDeclaredField("mtBackend");
        field.setAccessible(true);
        field.set(bean, backend);
        return bean;
    }

    @Test
    void listsArePagedByTheCountEachPageReturned() throws Exception {
        PagedBackend backend = new PagedBackend(25, MtbListDto::new, 10, 7, 8);
        assertEquals(25, readRunner(backend).getLists(REPO).size());
        // Traced: offset 0 returns 10 items, offset 10 returns 7 and offset 17 returns 8, which
        // reaches the total of 25, so there is no fourth call.
        assertEquals(List.of(0, 10, 17), backend.startAts);
        assertEquals("/repositories/" + REPO + "/lists", backend.uris.getFirst());

        // A zero total still costs one request, at offset 0, to learn that total.
        backend = new PagedBackend(0, MtbListDto::new, 0);
        assertEquals(0, readRunner(backend).getLists(REPO).size());
        assertEquals(List.of(0), backend.startAts);
    }

    @Test
    void matricesArePagedByTheCountEachPageReturned() throws Exception {
        PagedBackend backend = new PagedBackend(12, MtbMatrixOutputDto::new, 5, 7);
        assertEquals(12, readRunner(backend).getMatrices(REPO).size());
        assertEquals(List.of(0, 5), backend.startAts);
        assertEquals("/repositories/" + REPO + "/matrices", backend.uris.getFirst());
    }

    @Test
    void emptyPageBeforeTheTotalIsAnError() throws Exception {
        // The second call, at offset 10, returns nothing while 15 items remain; both methods must
        // throw instead of returning a short result.
        ReadRunnerBean lists = readRunner(new PagedBackend(25, MtbListDto::new, 10, 0));
        assertThrows(IllegalStateException.class, () -> lists.getLists(REPO));
        ReadRunnerBean matrices = readRunner(new PagedBackend(25, MtbMatrixOutputDto::new, 10, 0));
        assertThrows(IllegalStateException.class, () -> matrices.getMatrices(REPO));
    }
}
