(function (w) {
    if (w.iwop) return;
    var seq = 0, cbs = {}, listeners = {};
    function parse(s) {
        if (typeof s !== 'string') return s;
        try { return JSON.parse(s); } catch (e) { return s; }
    }
    function take(id) {
        var cb = cbs[id];
        delete cbs[id];
        return cb || {};
    }
    w.iwop = {
        // success 可以是 {success, fail, progress} 形式的选项对象
        call: function (action, params, success, fail) {
            var opt = typeof success === 'object' && success ? success : {success: success, fail: fail};
            var id = 'cb' + (++seq) + '_' + new Date().getTime();
            cbs[id] = opt;
            w.command.postMessage(JSON.stringify({action: action, callbackId: id, params: params || {}}));
            return id;
        },
        triggerSuccess: function (id, res) {
            var cb = take(id);
            cb.success && cb.success(parse(res));
        },
        triggerFail: function (id, errorKey, errorDetails, resJsonString) {
            var cb = take(id);
            cb.fail && cb.fail({errorKey: errorKey, errorDetails: errorDetails || [], res: parse(resJsonString)});
        },
        triggerProgress: function (id, progress, total, loaded) {
            var cb = cbs[id];
            cb && cb.progress && cb.progress({progress: progress, total: total, loaded: loaded});
        },
        on: function (name, fn) {
            (listeners[name] = listeners[name] || []).push(fn);
        },
        triggerEvent: function (name, data) {
            var fns = (listeners[name] || []).slice();
            for (var i = 0; i < fns.length; i++) fns[i](parse(data));
        }
    };
})(window);
