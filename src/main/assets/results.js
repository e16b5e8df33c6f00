// Shared by search_activity.html and scan_qr_code_result_activity.html: the activity pushes the hits
// through setDivData, as their array or an object holding it under "data"; a tapped hit is previewed.
function showHits(json, list) {
    var parsed = JSON.parse(json), hits = parsed.data || parsed;
    list.innerHTML = '';
    for (var i = 0; i < hits.length; i++) {
        var hit = hits[i], row = document.createElement('div');
        row.textContent = hit.name + (hit.page ? '  (p. ' + hit.page + ')' : '');
        row.setAttribute('data-file', hit.id + '-' + hit.res_id);
        row.onclick = function () { Android.previewFile(this.getAttribute('data-file')); };
        list.appendChild(row);
    }
}
