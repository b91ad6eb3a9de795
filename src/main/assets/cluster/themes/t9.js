// Template t9 (DashboardDefaults.THEME_ID, the fallback template), in its plainest form: the
// readings of ClusterRuntime.update() written out as text in the palette's colours.
ClusterRuntime.register({
  id: "t9",
  name: { en: "Plain", ru: "Простой" },
  description: { en: "Speed, gear, charge and range as plain figures" },
  defaults: {
    ECO: { accent: "#22C55E", secondary: "#9CA3AF", background: "#000000", text: "#FFFFFF" },
    NORMAL: { accent: "#3B82F6", secondary: "#9CA3AF", background: "#000000", text: "#FFFFFF" },
    SPORT: { accent: "#EF4444", secondary: "#9CA3AF", background: "#000000", text: "#FFFFFF" },
    OFFROAD: { accent: "#F59E0B", secondary: "#9CA3AF", background: "#000000", text: "#FFFFFF" }
  },
  draw: function (ctx, w, h, d, p) {
    function show(v, digits) { return v === null || v === undefined ? "--" : Number(v).toFixed(digits); }
    ctx.fillStyle = p.background;
    ctx.fillRect(0, 0, w, h);
    ctx.textBaseline = "middle";
    ctx.textAlign = "center";
    ctx.fillStyle = p.accent;
    ctx.font = Math.round(h * 0.4) + "px sans-serif";
    ctx.fillText(show(d.speed, 0), w / 2, h * 0.4);
    ctx.fillStyle = p.text;
    ctx.font = Math.round(h * 0.12) + "px sans-serif";
    ctx.fillText((d.gear || "-") + "   " + show(d.powerKw, 0) + " kW", w / 2, h * 0.72);
    ctx.fillStyle = p.secondary;
    ctx.fillText(show(d.soc, 0) + " %   " + show(d.rangeKm, 0) + " km   " + (d.clock || ""), w / 2, h * 0.88);
  }
});
